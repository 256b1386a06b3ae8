package com.lormeno.mobileapp.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * The module config's input view: the fields of the shown item, editable, and sent to the
 * module's upload URL on the back office.
 */
public class SmartInputViewFragment extends SmartDetailViewFragment {

    private static final int REQUEST_PICK_IMAGE = 1;

    /** The values read from the fields by getViewData; null when a required one is empty. */
    protected ContentValues mInputValues;
    /** The picture picker whose chooser is open. */
    private ViewInterface mImagePicker;

    /**
     * Picks the view shown from the module config: the input view.
     */
    @Override
    protected void getConfigJsonViewData() {
        if (mConfigJsonData != null && mConfigJsonData.views != null) {
            mViewConfigData = mConfigJsonData.views.mInputViewConfigData;
        }
    }

    /**
     * A picture picker opens the picture chooser; the picture chosen becomes its value.
     */
    @Override
    public boolean onButtonClick(ComponentConstants.ComponentType componentType, View viewThatWasClicked) {
        if (componentType == ComponentConstants.ComponentType.btn_image_picker
                || componentType == ComponentConstants.ComponentType.btn_material_image_picker) {
            mImagePicker = (ViewInterface) viewThatWasClicked;
            ImageManager.pickPicture(this, REQUEST_PICK_IMAGE, getString(R.string.pg_pick_image));
            return true;
        }
        return super.onButtonClick(componentType, viewThatWasClicked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || mImagePicker == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // the gallery's picture, else the camera's photo file
        Uri picked = ImageManager.getPickedImageUri(resultCode, data);
        if (picked == null) {
            picked = ImageManager.sOutputFileUri;
        }
        if (picked != null) {
            mImagePicker.setImageUri(picked.toString());
        }
    }

    /**
     * Reads the fields into mInputValues; when a required one is empty, mInputValues is null, the
     * progress stops and the user is told.
     */
    protected void getViewData() {
        if (mDetailViewLayout != null && mDetailViewLayout.requiredFieldsReady()) {
            mInputValues = mDetailViewLayout.getContentValues();
        } else {
            mInputValues = null;
            mSmartActivity.hideProgressSpinner();
            outputResponseMessage(getString(R.string.missing_required_fields));
        }
    }

    /**
     * Posts mInputValues and the guid ("" for a new item) as JSON to the module's upload URL off
     * the main thread; the answer goes to uploadFinished (null when there is none).
     */
    public void uploadData(String guid) {
        final JSONObject body = new JSONObject();
        try {
            if (mInputValues != null) {
                for (String key : mInputValues.keySet()) {
                    body.put(key, mInputValues.getAsString(key));
                }
            }
            body.put("guid", guid == null ? "" : guid);
            body.put("mboId", mSelectedMboId);
        } catch (Exception e) {
            DebugLog.ex(e);
        }
        final String url = AppConfigUtility.getServerUrl(mSmartActivity, mModuleConfigData != null ? mModuleConfigData.uploadUrl : null);
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    HttpURLConnection conn = HttpUtils.getUrlConnection(mSmartActivity, "POST", url, null, null, false, null, null, true, body, false);
                    if (conn == null) {
                        return null;
                    }
                    try {
                        String response = HttpUtils.getResponseBody(conn);
                        return TextUtils.isEmpty(response) ? null : new JSONObject(response);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    DebugLog.ex(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                mSmartActivity.hideProgressSpinner();
                uploadFinished(response);
            }
        }.execute();
    }

    /**
     * The back office answered the upload (null: no answer); its MESSAGE is shown.
     */
    protected void uploadFinished(JSONObject response) {
        if (response != null) {
            outputResponseMessage(response.optString("MESSAGE"));
        }
    }

    /**
     * Hands the answer to values that another sender (such as a login) sent for the input view to
     * uploadFinished.
     */
    public void onUploadResponse(JSONObject response) {
        uploadFinished(response);
    }

    /**
     * Tells the user the message.
     */
    protected void outputResponseMessage(String message) {
        Toast.makeText(mSmartActivity, message, Toast.LENGTH_LONG).show();
    }
}
