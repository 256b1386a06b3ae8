package com.lormeno.mobileapp.modules.dcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.tables.FlexOverlayDataTable;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.CropViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.EditViewFragment;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "FlexModuleAugmentedReality" module: the user takes a photo, crops it (CropViewFragment),
 * places one of the module's overlay pictures on it, swiped, turned and scaled (EditViewFragment),
 * and the composite is kept as a PNG file in the app's pictures folder and shown here.
 */
public class FlexModuleAR extends FlexModule {

    /**
     * A screen of the module that answers the options menu's buttons.
     */
    public interface OnAugmentedRealityNavButton {
        void handleNavButtonClick(MenuItem menuItem);
    }

    /** The screen shown, which the options menu's clicks are handed to. */
    public static OnAugmentedRealityNavButton sAugmentedRealityNavListener;

    private static final int REQUEST_TAKE_PICTURE = 1;
    /** The module config's overlay pictures: an array of objects with a "url". */
    private static final String KEY_OVERLAYS = "overlays";

    private ImageView mCompositeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // the kept composite shows under the screens put into view_content
        mCompositeView = new ImageView(getActivity());
        view.addView(mCompositeView);
        return view;
    }

    /**
     * Stores the module config's overlays, fetches their pictures, and asks the camera for a
     * photo.
     */
    @Override
    protected void inflateModuleFragment() {
        ArrayList<String> urls = new ArrayList<>();
        JSONArray overlays = (mModuleConfigJO != null) ? mModuleConfigJO.optJSONArray(KEY_OVERLAYS) : null;
        for (int i = 0; overlays != null && i < overlays.length(); i++) {
            JSONObject overlay = overlays.optJSONObject(i);
            if (overlay != null && AppUtility.isValidString(overlay.optString(FlexOverlayDataTable.COL_URL))) {
                urls.add(overlay.optString(FlexOverlayDataTable.COL_URL));
            }
        }
        new FlexOverlayDataTable(mSmartActivity, mSelectedMboId).setOverlayUrls(urls);
        new OverlayDownload(mSmartActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls.toArray(new String[0]));

        ImageManager.takePicture(this, REQUEST_TAKE_PICTURE);
    }

    /**
     * Opens the crop view with the photo the camera took.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PICTURE || resultCode != Activity.RESULT_OK || ImageManager.sOutputFileUri == null) {
            return;
        }
        int size = mSmartActivity.getResources().getDisplayMetrics().widthPixels;
        Bitmap photo = ImageManager.decodeSampledBitmapFromFile(mSmartActivity, ImageManager.sOutputFileUri.getPath(), size, size);
        ImageManager.sOutputFileUri = null;
        if (photo != null) {
            showScreen(CropViewFragment.newInstance(mSelectedMboId, photo, 0));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (sAugmentedRealityNavListener != null && item.getItemId() == R.id.action_next) {
            sAugmentedRealityNavListener.handleNavButtonClick(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the edit view with the cropped photo and the first overlay, at its own size, unturned,
     * in the middle.
     */
    public void onCompositeImageCropped(Bitmap bitmap, int backStackCount) {
        showScreen(EditViewFragment.newInstance(mSelectedMboId, bitmap, 0, 1f, 0f, 0.5f, 0.5f, backStackCount));
    }

    /**
     * Keeps the composite as a PNG file in the app's pictures folder, closes the backStackCount
     * screens opened over the module, and shows the composite.
     */
    public void onEditViewCompleted(Bitmap bitmap, int backStackCount) {
        File file = new File(mSmartActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "composite_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            DebugLog.ex(e);
            Toast.makeText(mSmartActivity, R.string.ar_composite_not_saved, Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < backStackCount; i++) {
            getChildFragmentManager().popBackStack();
        }
        mCompositeView.setImageBitmap(bitmap);
        if (mSmartToolbar != null && mModuleConfigData != null) {
            mSmartToolbar.setToolbarTitle(mModuleConfigData.name);
        }
        Toast.makeText(mSmartActivity, getString(R.string.ar_composite_saved, file.getName()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the screen over the module's own view, as a child whose back closes it.
     */
    private void showScreen(Fragment screen) {
        getChildFragmentManager().beginTransaction().replace(R.id.view_content, screen).addToBackStack(null).commit();
    }

    /**
     * Fetches each overlay picture into the cache folder's images, named after its url's
     * hashCode, as AugmentedRealityFragmentBase reads them.
     */
    private static class OverlayDownload extends AsyncTask<String, Void, Void> {
        private final Context mContext;

        OverlayDownload(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(String... urls) {
            File dir = new File(mContext.getCacheDir(), "images");
            dir.mkdirs();
            for (String url : urls) {
                File file = new File(dir, String.valueOf(url.hashCode()));
                File part = new File(dir, file.getName() + ".part");
                try {
                    HttpURLConnection conn = HttpUtils.getUrlConnection(mContext, "GET", AppConfigUtility.getServerUrl(mContext, url),
                            null, null, false, null, null, true, null, false);
                    if (conn == null || conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        DebugLog.d("overlay not fetched:", url);
                        continue;
                    }
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        CacheUtilities.copyStream(in, out);
                    } finally {
                        conn.disconnect();
                    }
                    // renamed when whole, so a screen never reads half a picture
                    part.renameTo(file);
                } catch (IOException e) {
                    DebugLog.ex(e);
                }
            }
            return null;
        }
    }
}
