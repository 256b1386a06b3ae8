/*
 * Shows one chosen photo, lets the user type a comment, and uploads the image along with a JSON
 * body holding the comment, category, address and coordinates. onCreateView reads the arguments
 * set by newInstance, parses class options from the config JSON and starts DataCollector to turn
 * them into Category entries. onActivityCreated then resolves and shows the image and enables
 * submit. A click disables the button, builds the JSON and hands the path and JSON to
 * PGImageUpload, which reports back through mUploadProgressHandler. On a "Success" status the
 * handler pops the back stack twice, refreshes a list or detail fragment and calls deleteImage.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.content.Context;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionsData;
import com.lormeno.mobileapp.config_json.ServerResponseJsonData.ServerResponseJsonDataNames;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGCommentFragment extends FragmentBase implements View.OnClickListener {

    /**
     * Compared exactly, case included, with the server's status field; only this value triggers
     * navigation, refresh and image deletion.
     */
    private static final String KEY_STATUS_SUCCESS = "Success";

    /**
     * Bundle keys shared by newInstance and the readers in onCreateView and displayRetrievedImage;
     * renaming one side alone leaves the matching field null.
     */
    protected static final String KEY_MBOID = "key_mboId";
    protected static final String KEY_UPLOAD_URL = "key_uploadUrl";
    protected static final String KEY_MODULE_CONFIGJSON = "key_configJson";
    protected static final String KEY_IMAGE_PATH = "key_imagePath";
    protected static final String KEY_CLASSIFICATION_ID = "key_classification";

    /**
     * mImagePath is resolved in displayRetrievedImage and sent by onClick; it stays null when no
     * image source was found.
     */
    private String mboId, mUploadUrl, mImagePath;
    private String configJson;
    private String mClassificationId;
    private List<Address> mAddressList;
    private ImageView mImage;
    private EditText mComments;
    private Uri mSelectedImageUri;
    private PGImageUpload mImageUpload;
    private Button mBtnSubmit;
    private ConfigJsonClassOptionsData classOptionsData;
    /**
     * Filled on a background thread by DataCollector, one entry per class option.
     */
    private List<Category> categories = new ArrayList<Category>();

    /**
     * imagePath is not read in onCreateView but later in displayRetrievedImage, where a camera URI
     * held by ImageManager still takes priority over it.
     */
    public static PGCommentFragment newInstance(String mboId, String configJson, String postUrl, String imagePath, String classificationId) {
        PGCommentFragment commentFragment = new PGCommentFragment();
        Bundle data= new Bundle();
        data.putString(KEY_MBOID, mboId);
        data.putString(KEY_MODULE_CONFIGJSON, configJson);
        data.putString(KEY_UPLOAD_URL, postUrl);
        data.putString(KEY_IMAGE_PATH, imagePath);
        data.putString(KEY_CLASSIFICATION_ID, classificationId);
        commentFragment.setArguments(data);
        return commentFragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The uploader gets the activity and mUploadProgressHandler, so upload results come back
        // as messages on that handler.
        if (null != mSmartActivity)
        {
            mImageUpload = new PGImageUpload(mSmartActivity, mUploadProgressHandler);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View fragment_view = inflater.inflate(R.layout.layout_pg_comment,null);
        mImage= (ImageView)fragment_view.findViewById(R.id.pg_caption_image);
        mComments= (EditText)fragment_view.findViewById(R.id.pg_caption_comments);
        mBtnSubmit= (Button)fragment_view.findViewById(R.id.pg_caption_submit);
        mBtnSubmit.setOnClickListener(this);
        Bundle data= getArguments();
        if (null != data)
        {
            mboId= data.getString(KEY_MBOID);
            mUploadUrl= data.getString(KEY_UPLOAD_URL);
            configJson= data.getString(KEY_MODULE_CONFIGJSON);
            mClassificationId= data.getString(KEY_CLASSIFICATION_ID);
        }
        // A malformed config JSON is only logged; classOptionsData then stays null and
        // DataCollector adds no categories.
        try {
            JSONObject jObject= new JSONObject(configJson);
            if (jObject.has("classOptions")) {
                JSONArray classOption = jObject.getJSONArray("classOptions");

                if (classOption != null) {
                    classOptionsData = new ConfigJsonClassOptionsData(classOption);
                }
            }
        }catch (JSONException jex) {
            jex.printStackTrace();
        }
        // setupPhotoCapture disables submit, and only displayRetrievedImage, run from
        // onActivityCreated, enables it again, so the button stays off until an image has been
        // resolved.
        setupPhotoCapture();
        configureModuleContainerSize();
        return fragment_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != mSmartToolbar && mSmartToolbar.isShownInAppConfig())
        {
            mSmartToolbar.setToolbarTitle(R.string.Comment);
        }
        displayRetrievedImage();
    }

    //  ----------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DebugLog.d();
        boolean isSelected;
        switch (item.getItemId())
        {
            case android.R.id.home:
                isSelected = true;
                // Up/home pops this fragment at once and reports the item as handled.
                mSmartActivity.getSupportFragmentManager().popBackStackImmediate();
                break;
            default:
                isSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isSelected;
    }
    //  ----------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //  ----------------------------------------------------------------------------------------------
    private void setupPhotoCapture() {
        mBtnSubmit.setEnabled(false);
        // The task only builds categories and never touches the button, which stays disabled until
        // displayRetrievedImage succeeds.
        new DataCollector().execute();
    }
    //  ----------------------------------------------------------------------------------------------
    private JSONObject generateCommentJson() {
        // Generate application data json
        final JSONObject objectNode = new JSONObject();
        // Every address key starts as an empty string, so the address object has a fixed shape
        // even when no location is known.
        final JSONObject addressNode= new JSONObject();
        try {
            addressNode.put("city", "");
            addressNode.put("country", "");
            addressNode.put("postalCode", "");
            addressNode.put("state", "");
            addressNode.put("street", "");
            addressNode.put("streetNumber", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LocationManager locationManager= LocationManager.getInstance();
        // When getInstance returns null, populateJsonObjects is skipped and the upload JSON stays
        // empty: no address, mboId, packageId or comment.
        if(null!= locationManager)
        {
            populateJsonObjects(locationManager, objectNode, addressNode);
        }
        System.out.println(objectNode);
        return objectNode;
    }
    //  ----------------------------------------------------------------------------------------------
    private void populateJsonObjects(LocationManager locationManager, JSONObject objectNode, JSONObject addressNode) {
        try {
            // Coordinates stay 0.0 when location is off, but the second isLocationEnabled check
            // below keeps them out of the JSON.
            double dLatitude= 0.0, dLongitude= 0.0;
            if (locationManager != null && locationManager.isLocationEnabled())
            {
                dLatitude= locationManager.getCurrentLatitude();
                dLongitude= locationManager.getCurrentLongitude();
                // mAddressList is a field, so if location is off on a later call, the list fetched
                // on an earlier call is still used below.
                mAddressList= locationManager.getLocationList(mSmartActivity);
            }
            if (mAddressList != null && mAddressList.size() > 0) {
                // Only the first address is used. An Address getter that returns null makes
                // JSONObject.put remove that key, so it replaces the empty default with no key at
                // all.
                addressNode.put("city", mAddressList.get(0).getLocality());
                addressNode.put("country", mAddressList.get(0).getCountryName());
                addressNode.put("postalCode", mAddressList.get(0).getPostalCode());
                addressNode.put("state", mAddressList.get(0).getAdminArea());
                addressNode.put("street", mAddressList.get(0).getThoroughfare());
                addressNode.put("streetNumber", mAddressList.get(0).getFeatureName());
            }
            objectNode.put("address", addressNode);

            // The category falls back to an empty string when the classification argument is not a
            // valid string.
            if (AppUtility.isValidString(mClassificationId)) {
                objectNode.put("categoryId", mClassificationId);
            } else {
                objectNode.put("categoryId", "");
            }
            if (null != mComments) {
                objectNode.put("Annotation", mComments.getText().toString());
            } else {
                objectNode.put("Annotation", "");
            }
            if (locationManager != null && locationManager.isLocationEnabled())
            {
                objectNode.put("latitude", dLatitude);
                objectNode.put("longitude", dLongitude);
            }
            // The package id comes from the static application credentials, not from the
            // fragment's arguments.
            objectNode.put("packageId", SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId);
            objectNode.put("mboId", mboId);
            DebugLog.d("object=" + objectNode.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //  ----------------------------------------------------------------------------------------------
    private void displayRetrievedImage() {
        Bundle data= getArguments();
        if (null != data)
        {
            // A valid path argument becomes the selected URI, though a pending camera URI replaces
            // it below.
            String path= data.getString(KEY_IMAGE_PATH);
            if (AppUtility.isValidString(path))
            {
                mSelectedImageUri= Uri.parse(path);
            }
        }
        // With neither a path argument nor a camera URI, only a toast is shown and submit stays
        // disabled.
        if (null == mSelectedImageUri && null == ImageManager.sOutputFileUri)
        {
            Toast.makeText(mSmartActivity, R.string.Select_local_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // The camera output URI wins over the argument and is cleared, so it is consumed once. For
        // example, if both are set, the camera image is shown, and a later call uses the argument.
        if (null != ImageManager.sOutputFileUri)
        {
            mSelectedImageUri = ImageManager.sOutputFileUri;
            ImageManager.sOutputFileUri = null;
        }

        try {
            mImagePath = ImageUtils.convertMediaUriToPath(mSmartActivity, mSelectedImageUri);
            // The bitmap is decoded at imageMediumSize in both dimensions rather than at full
            // resolution, which keeps memory use down for the preview.
            mImage.setImageBitmap(ImageManager.decodeSampledBitmapFromFile(mSmartActivity, mImagePath, AppConstants.imageMediumSize, AppConstants.imageMediumSize));
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            Toast.makeText(mSmartActivity, "Phone's memory exceeded. Try Again", Toast.LENGTH_SHORT).show();
            // On OutOfMemoryError the fragment removes itself in a transaction and then asks the
            // manager to pop the back stack.
            FragmentManager fragmentManager = mSmartActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
            mSmartActivity.getSupportFragmentManager().popBackStack();
        }
        mBtnSubmit.setEnabled(true);
    }
    //  ----------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.pg_caption_submit)
        {
            // Disabling the clicked button blocks a second submission while the upload runs; the
            // handler re-enables it once the upload finishes.
            v.setEnabled(false);
            JSONObject jsonobject= generateCommentJson();
            // The upload runs inside PGImageUpload, which signals completion to
            // mUploadProgressHandler.
            mImageUpload.uploadImage(mUploadUrl, mImagePath, jsonobject);

        }
    }
    //  --------------------------------------------------------------------- PRIVATE MEMBER CLASS
    private class Category {
        public String id = "";
        public String name = "";

        /**
         * Copies the id and name of entry i, so i must be a valid index into classOption.
         */
        public Category(ConfigJsonClassOptionData[] classOption, int i) throws JSONException {
            id= classOption[i].mId;
            name= classOption[i].mName;
        }
    }
    /*--------------------------------------------------------------------- PRIVATE MEMBER CLASS --*/
    private class DataCollector extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter on the UI
         * thread after the former returns.
         */
        private boolean isErrorOccured = false;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (classOptionsData !=null) {
                    // Any exception stops the loop, so categories keeps whatever entries were
                    // added before the failure.
                    for (int i = 0; i < classOptionsData.getClassOptionCount(); i++) {
                        Category category = new Category(classOptionsData.mClassOptionDataArr, i);
                        categories.add(category);
                    }
                }
            } catch (Exception e) {
                isErrorOccured = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The toast is shown only when an error occurred and the activity is not finishing.
            if (false == mSmartActivity.isFinishing() && isErrorOccured) {
                Toast.makeText(mSmartActivity, "Error occured", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*------------------------------------------------------------------- PRIVATE PROPERTIES ---*/
    private Handler mUploadProgressHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // upload finished
                case PGImageUpload.MSG_UPLOAD_FINISHED:
                    // Only MSG_UPLOAD_FINISHED is handled; any other message is ignored.
                    if (null != mImageUpload)
                    {
                        JSONObject response= mImageUpload.getHttpResponse();
                        int iResult= mImageUpload.getHttpResponseCode();
                        // This needs HTTP 200 and a parsed response body; any other outcome skips
                        // straight to re-enabling the button.
                        if (HttpURLConnection.HTTP_OK == iResult && null != response)
                        {
                            try {
                                String status= response.getString(ServerResponseJsonDataNames.STATUS);
                                // The toast shows the Submit string, a colon and the raw status
                                // for every status, not only on success.
                                String message= mSmartActivity.getString(R.string.Submit)+ ": " + status;
                                Toast.makeText(mSmartActivity, message, Toast.LENGTH_SHORT).show();
                                if (KEY_STATUS_SUCCESS.equals(status))
                                {
                                    // Two immediate pops through the activity's own method,
                                    // followed by flagging that content needs updating.
                                    mSmartActivity.smartPopBackStackImmediate(true);
                                    mSmartActivity.smartPopBackStackImmediate(true);
                                    mSmartActivity.setNeedsContentUpdate(true);
                                    // The list fragment is refreshed when found by tag; only when
                                    // it is absent is the detail fragment looked up, so at most
                                    // one is refreshed.
                                    PGListFragment listFragment= (PGListFragment) ModuleUtilities.getFragmentByTag(mSmartActivity, "PGListFragment");
                                    if (null != listFragment)
                                    {
                                        listFragment.reloadListContent();
                                    }
                                    else {
                                        PGDetailFragment detailFragment= (PGDetailFragment) ModuleUtilities.getFragmentByTag(mSmartActivity, "PGDetailFragment");
                                        if (null != detailFragment)
                                            detailFragment.downloadPGContent();
                                    }
                                    mImageUpload.deleteImage();
                                }

                            } catch (JSONException e) {
                                // A response without the status field is only logged, and the
                                // button is still re-enabled below.
                                DebugLog.ex(e);
                            }
                        }
                    }
                    // Runs after every finished upload, whether it succeeded or not; the null
                    // check covers a view that was never created.
                    if (null != mBtnSubmit)
                        mBtnSubmit.setEnabled(true);
                    break;
            }
        }
    };

    @Override
    protected void logAnalytics() {
        // Not used
    }

}
