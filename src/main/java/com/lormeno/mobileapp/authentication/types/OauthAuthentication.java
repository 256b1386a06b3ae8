/*
 * Runs an OAuth login inside a WebView. The constructor stores the module's OAuth properties and
 * builds the service and its callback URL, and startAuthentication loads the authorization URL.
 * The web client then checks the start of each page against that callback. processCallBack takes
 * the token straight from an access_token in the URL, or trades a verifier or code for one on a
 * background task, and both paths end in onAuthenticationResponse. That method stores or clears
 * the token and reports success or failure; on failure it dismisses the dialog and clears
 * bProcessedCallback so a later callback can be handled.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.types.oauth.OAuth20Service;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class OauthAuthentication extends Authentication
{
    /**
     * Prefix matched against each page URL when no module data is given; with module data the
     * constructor replaces it with the service's own callback URL.
     */
    public static final String CALL_BACK_URL = "://oauth-callback";
    /**
     * Progress, in percent, above which the bar fades out: 61 removes it, 60 does not.
     */
    public static final int PROGRESS_PERCENTAGE_TO_REMOVE_BAR = 60;
    /**
     * Filled by either callback path; a token whose string is empty counts as not authenticated.
     */
    protected Token mAccessToken;
    /**
     * Stays null when no module data was passed, and then startAuthentication loads nothing.
     */
    protected OAuthService mService;
    protected String mCallBackUrl = CALL_BACK_URL;
    /**
     * Set once the callback is seen and cleared when the attempt fails, so each attempt handles at
     * most one callback.
     */
    protected boolean bProcessedCallback;
    /**
     * Found only when the passed view is a container; a bare WebView leaves this null.
     */
    private View mProgressBar;

    public OauthAuthentication(Activity activity,
                               OnModuleLoaderStateChange onLoaderStateChange,
                               boolean bLaunchedFromSplash,
                               boolean fromSyncService,
                               String moduleId,
                               ConfigJsonModuleData moduleData)
    {
        super(activity, onLoaderStateChange, bLaunchedFromSplash, fromSyncService, moduleId);

        // Without module data nothing is committed and no service is built.
        if(moduleData != null)
        {
            DebugLog.d(moduleData);
            AuthenticationManager.commitOAuthProperties(activity, moduleData);

            mService = AuthenticationManager.createOAuthService(activity, moduleData);
            // The cast expects createOAuthService to return an OAuth20Service.
            mCallBackUrl = ((OAuth20Service) mService).getCallBackUrl();
        }
    }

    @Override
    public void startAuthentication(Dialog dialog, View view)
    {
        super.startAuthentication(dialog, view);

        // Get a reference to the webview.
        WebView webView = null;
        // Kept so that a failed attempt can dismiss it in onAuthenticationResponse.
        mDialog = dialog;

        if(mService != null)
        {
            // A WebView passed in directly is used as is, without the cache, settings or
            // progress-bar setup done in the branch below.
            if(view instanceof  WebView)
            {
                webView = (WebView)view;
            }
            else if (view != null)
            {
                webView = view.findViewById(R.id.generic_webpage);

                // Clearing the cache here and LOAD_NO_CACHE below make every page of the login
                // come from the network.
                webView.clearCache(true);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                mProgressBar = view.findViewById(R.id.webViewProgressBar);
                if (mProgressBar != null)
                {
                    AnimationUtilities.fadeIn(mProgressBar);
                }

                // Set website functionality.
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }

            if (webView != null)
            {
                // Create our web client for the web view to follow.
                webView.setWebViewClient(mWebViewClient);
                // The chrome client only fades the progress bar; callback detection lives in
                // mWebViewClient.
                webView.setWebChromeClient(mWebChromeClient);

                // The request token passed to getAuthorizationUrl is null, and any exception while
                // building the URL is reported the same way as a callback that carries no token.
                try
                {
                    // Load the authorization URL.
                    webView.loadUrl(mService.getAuthorizationUrl(null));
                }
                catch (Exception ex)
                {
                    DebugLog.ex(ex);
                    onAuthenticationResponse(null, null);
                }
            }
        }
    }

    @Override
    public void onAuthenticationResponse(JSONObject response, View view)
    {
        DebugLog.method(7, response, view);

        // With no token, bAuthenticated is left as it was, but the check below still fails because
        // the token is null.
        if(mAccessToken != null)
        {
            bAuthenticated = !TextUtils.isEmpty(mAccessToken.getToken());
        }

        if(mAccessToken != null && bAuthenticated)
        {
            authenticationSuccessful();
            AuthenticationManager.commitOAuthToken(mActivity, mAccessToken);

            // Logins started from the splash screen go on to the home module; otherwise the
            // previous screen is restored.
            if(bLaunchedFromSplash)
            {
                launchHomeScreenModule();
            }
            else
            {
                popBackStack(true);
            }
        }
        else
        {
            // Committing null replaces whatever token was stored before.
            AuthenticationManager.commitOAuthToken(mActivity, null);
            authenticationFailure();

            // Take down the dialog and progress bar, and let the next callback be handled.
            if(mDialog != null)
            {
                mDialog.dismiss();
            }
            AnimationUtilities.fadeOut(mProgressBar);
            bProcessedCallback = false;
        }
    }

     /**
      * When processCallBack claims the URL, the load is stopped so the WebView does not go on to
      * fetch the callback address.
      */
     private WebViewClient mWebViewClient = new WebViewClient()
     {
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon)
         {
             DebugLog.method(7, url);

             if(processCallBack(view, url))
             {
                view.stopLoading();
             }
             else
             {
                 super.onPageStarted(view, url, favicon);
             }
         }
     };

    /**
     * Fades the bar only while it is visible, so repeated progress events past the threshold do
     * not fade it again.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            if(newProgress > PROGRESS_PERCENTAGE_TO_REMOVE_BAR && mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
            {
                AnimationUtilities.fadeOut(mProgressBar);
            }

            super.onProgressChanged(view, newProgress);
        }
    };

    protected final boolean processCallBack(WebView view, String url)
    {
        boolean bReturn = false;

        // See if we've processed this already and it's a URL to check.
        if(!bProcessedCallback && url != null && mCallBackUrl != null)
        {
            // If it's our callback URL try to get the verifier code.
            if (url.startsWith(mCallBackUrl)
                    || url.startsWith(mCallBackUrl.toLowerCase())
                    || url.startsWith(mCallBackUrl.toUpperCase()))
            {
                // Set before any handling so that page starts caused by the reload below are not
                // processed again.
                bProcessedCallback = true;

                // Set our return.
                bReturn = true;

                // Make sure the web progress is showing during re processing of the credentials
                AnimationUtilities.fadeIn(mProgressBar);

                // Remove the load url and that just bounces back and forth
                view.loadData("", null, null);

                DebugLog.d(url);

                Uri uri = Uri.parse(url);

                // The OAuth 1.0a parameter name is tried first, then the OAuth 2.0 authorization
                // code.
                String verifier = uri.getQueryParameter("oauth_verifier"); // Our verifier code

		        if(TextUtils.isEmpty(verifier))
                {
                    verifier = uri.getQueryParameter("code"); // Maybe different with som providers
                }

                // An access_token in the URL wins over any verifier. If neither is present, the
                // failure is reported.
                if (url.contains("access_token="))
                {
                    processImplicit(url);
                }
                else if (!TextUtils.isEmpty(verifier))
                {
                    processExplicit(verifier);
                }
                else
                {
                    onAuthenticationResponse(null, null);
                }
            }
        }

        return bReturn;
    }

    /**
     * Takes the text between access_token= and the next & or the end of the URL. For example,
     * ...#access_token=abc&expires_in=3600 gives abc. Callers must pass a URL containing
     * access_token=, as processCallBack does; otherwise indexOf gives -1 and substring throws.
     */
    protected final boolean processImplicit(String url)
    {
        boolean bSuccess = false;

        if(!TextUtils.isEmpty(url))
        {
            // Find and pull out the access token.
            String token = url.substring(url.indexOf("access_token="));
            token = token.substring(token.indexOf("=") + 1, (token.contains("&")) ? token.indexOf("&") : token.length());

            DebugLog.d(token);
            // The secret is the four-letter string "null", not a null reference.
            mAccessToken = new Token(token, "null");
            bSuccess = true;

            // Try and complete the authentication response.
            onAuthenticationResponse(null, null);
        }

        return bSuccess;
    }

    /**
     * Exchanges the verifier for a token over the network on an AsyncTask and finishes on the UI
     * thread; an empty verifier does nothing, so no response is reported at all.
     */
    protected final void processExplicit(String verifierValue)
    {
        if(!TextUtils.isEmpty(verifierValue))
        {
            final Verifier verifier = new Verifier(verifierValue);

            // Fetch the access token off the UI thread.
            new AsyncTask<Void, Void, Token>()
            {
                @Override
                protected Token doInBackground(Void... voids)
                {
                    // Get our access token.
                    Token token = null;

                    try
                    {
                        // Any exception leaves token null, which onAuthenticationResponse treats
                        // as a failure.
                        token = mService.getAccessToken(null, verifier);
                    }
                    catch (Exception ex)
                    {
                        DebugLog.e(ex);
                    }

                    return token;
                }

                @Override
                protected void onPostExecute(Token accessToken)
                {
                    // Overwrites any earlier token, even with null.
                    mAccessToken = accessToken;
                    onAuthenticationResponse(null, null);
                }
            }.execute();
        }
    }
}
