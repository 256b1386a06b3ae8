/*
 * Fragment that shows a locally stored web applet in a WebView and routes the links it opens.
 * onCreate reads the file location from the arguments, and onCreateView loads index.html from that
 * location with JavaScript, DOM storage and a Java object exposed to the page. The WebViewClient
 * keeps plain links inside the view and sends http, tel, sms, mailto and app deep-link URLs to
 * other handlers. onResume and onPause switch the window's soft-input mode while the applet is
 * visible.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.UriUtils;

public class WebAppletFragment extends SmartFragmentBase {

  /**
   * This prefix is joined directly to index.html with no separator added, so it must end with a
   * path separator.
   */
  private String                 mFileLocation;

  private static final String HTTP = "http";
  
  private static final String SMS = "sms";
  
  private static final String SMSTO = "smsto:";
  
  /**
   * The back behavior is static, so it is shared by all instances and keeps its last value,
   * starting at "0", for the whole process.
   */
  private static String sBackBehavior = "0";
  
  public static String getBackBehavior() {
    return sBackBehavior;
  }
  
  public static void setBackBehavior(String val) {
    sBackBehavior = val;
  }
  

  private final static String KEY_FILE_LOCATION = "key_file_location";

  private static final String JS_EXPOSE_NAME = "MOST";

  public static WebAppletFragment newInstance(String mboId, String fileLocation) {
    WebAppletFragment f = new WebAppletFragment();
    Bundle args = new Bundle();
    args.putString("key_mboId", mboId);
    args.putString(KEY_FILE_LOCATION, fileLocation);
    f.setArguments(args);

    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) 
    {
      mFileLocation = bundle.getString(KEY_FILE_LOCATION);
    }
  }
  
  
  @SuppressWarnings("deprecation")
  @SuppressLint("NewApi")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.webpage_layout, null);
    
    if(view != null) {
      WebView webPage = (WebView) view.findViewById(R.id.generic_webpage);
      if(webPage != null) {
        // The interface gets the activity and this WebView, and it is registered under
        // JS_EXPOSE_NAME so page scripts can call it by that name.
        WebAppletInterface wai = new WebAppletInterface(mSmartActivity, webPage);
        webPage.addJavascriptInterface(wai, JS_EXPOSE_NAME); 
        webPage.clearCache(true);
        webPage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        WebSettings webSettings = webPage.getSettings();
        // These two settings exist only from Jelly Bean; keeping them false stops file pages from
        // reading other files or cross-origin content, while setAllowFileAccess below still allows
        // the local index.html to load.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
          webSettings.setAllowUniversalAccessFromFileURLs(false);
          webSettings.setAllowFileAccessFromFileURLs(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabasePath("/data/data/" + mSmartActivity.getPackageName() + "/databases/");
        webSettings.setUserAgentString(System.getProperty("http.agent"));
        webPage.loadUrl("file:///" + mFileLocation + "index.html");
        webPage.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            // verifyUrl is checked first, so anything without a handled prefix loads inside this
            // view. The branches below split the rest, and http in the next check also matches
            // https.
            if (verifyUrl(url)) {
              view.loadUrl(url);
            }
            else if ((url.toLowerCase().startsWith(HTTP)) || (url.toLowerCase().startsWith("tel:")))
            {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(url));
              startActivity(intent);
            }
            else if(url.toLowerCase().startsWith(SMS))
            {
              smsIntent(url);
            }
            else if(url.toLowerCase().startsWith("mailto:"))
            {
              IntentUtils.emailIntent(mSmartActivity, url);
            }
            else if(UriUtils.isValidAppblockUrl(url))
            {
              mSmartActivity.launchDeepLinkUri(Uri.parse(url));
            }
            // Each URL that fails verifyUrl starts with one of the handled prefixes or is an app
            // deep link, so it reaches one branch. Returning true means the WebView never loads a
            // URL by itself.
            return true;
          }
          
        });
      }
    }
    
    
    return view;
  }
  
  @Override
  public void onResume() {
    
    super.onResume();
    
    // Resizes the page so the keyboard doesn't cover it.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    
  
  }
  
  @Override
  public void onPause() {
    
    // Switches the keyboard back to panning.
    mSmartActivity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    
    super.onPause();
  }
  

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
  
  /**
   * The number is the part before "?" with sms, to and colons stripped, and the body is the query
   * without body=, URL-decoded. For example, smsto:5551234?body=Hi%20there gives " 5551234" (sms
   * becomes a space) and "Hi there", then smsto: 5551234 as the data. All occurrences are
   * replaced, so digits are safe but any other "to" in the address is removed.
   */
  private void smsIntent(String url) {
    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
    int queryStart = url.indexOf("?");
    String number = queryStart >= 0 ? url.substring(0, queryStart) : url;
    number = number.replace("sms", " ");
    number = number.replace("to", "");
    number = number.replace(":", "");

    String messageBody = queryStart >= 0 ? url.substring(queryStart + 1) : "";
    messageBody = messageBody.replace("body=", "");
    messageBody = Uri.decode(messageBody);

    smsIntent.setData(Uri.parse(SMSTO + number));
    smsIntent.putExtra("sms_body", messageBody);
    startActivity(smsIntent);

  }
  
  /**
   * True for URLs that are neither handed to another app nor deep links,
   * so they load in the web view itself.
   */
  private boolean verifyUrl(String url) {
    if (!url.toLowerCase().startsWith(HTTP) && !url.toLowerCase().startsWith("mailto:") && !url.toLowerCase().startsWith(SMS) && !url.toLowerCase().startsWith(SMSTO)
        && !url.toLowerCase().startsWith("tel:") && !UriUtils.isValidAppblockUrl(url))
      return true;
    else
      return false;
  }
  
  
  @Override
  protected void logAnalytics() {
    
    // The visit is tracked only when mTrackAnalytics is set, and it is logged under the
    // "AppBlocks" name with the selected mboId.
    if(mTrackAnalytics)
      AnalyticsTrackService.trackModule(mSmartActivity, "AppBlocks", mSelectedMboId);
  }
  
  
}
