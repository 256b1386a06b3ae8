/*
 * Takes its arguments (mboId, content URL, config JSON and upload URL) from newInstance and hands
 * them on to the category and detail screens. When the activity is created, it either shows the
 * photos held in mPhotos or reads the gallery again through readJson on an AsyncTask; a read
 * clears the activity's needs-update flag first. Rows come from an ArrayAdapter over mPhotos whose
 * getView inflates a new row whenever a row's image URL changes. readJson is also used by
 * PGDetailFragment to read one photo.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gallery's photos from the module's content URL ({"photos": [...]}), a row each with its
 * picture and comment. A row opens the photo's detail; Add photo opens the category step of
 * adding one. The photos read are kept while the screen is on the back stack, and read anew by
 * reloadListContent or when the activity says the content needs an update.
 */
public class PGListFragment extends SmartListFragmentBase {
    /**
     * Same key that SmartListFragmentBase reads in onAttach, so this argument is also how
     * mModuleConfigData is found.
     */
    static final String KEY_MBOID = "key_mboId";
    static final String KEY_CONTENT_URL = "key_contentUrl";
    static final String KEY_CONFIG_JSON = "key_configJson";
    /**
     * Not used by this screen; it is only passed on to the category step.
     */
    static final String KEY_UPLOAD_URL = "key_uploadUrl";

    /**
     * Compared with the item id in onOptionsItemSelected; any other item goes to the superclass.
     */
    private static final int MENU_ADD_PHOTO = Menu.FIRST;

    private SmartModuleActivity mSmartActivity;
    /**
     * Null until the first successful read. It lives on the instance, so a return from the back
     * stack can reuse it, and each successful read replaces it with a new list.
     */
    private ArrayList<JSONObject> mPhotos;

    public static PGListFragment newInstance(String mboId, String contentUrl, String configJson, String uploadUrl) {
        PGListFragment fragment = new PGListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MBOID, mboId);
        args.putString(KEY_CONTENT_URL, contentUrl);
        args.putString(KEY_CONFIG_JSON, configJson);
        args.putString(KEY_UPLOAD_URL, uploadUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An unconditional cast: the hosting activity must be a SmartModuleActivity, or attaching
        // fails with ClassCastException.
        mSmartActivity = (SmartModuleActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so the Add photo item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.pg_empty));
        // On the first showing mPhotos is null, so the list is read; on a return from the detail
        // screen with the flag off, the held photos are shown with no network call.
        if (mPhotos == null || mSmartActivity.needsContentUpdate()) {
            reloadListContent();
        } else {
            showPhotos();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // back from the other gallery screens, which name themselves in the toolbar and show the up arrow
        if (mModuleConfigData != null) {
            // mModuleConfigData is null when the mboId is missing or matches no module; the title
            // is then left as it is.
            mSmartActivity.getSmartToolbar().setToolbarTitle(mModuleConfigData.name);
        }
        // Called on every start, so the up icon is reset after the other gallery screens.
        mSmartActivity.getSmartToolbar().getUpIconWrapper().showFlyoutOrBackIcon(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // SHOW_AS_ACTION_IF_ROOM puts the item on the toolbar when there is space, otherwise in
        // the overflow menu.
        menu.add(Menu.NONE, MENU_ADD_PHOTO, Menu.NONE, R.string.Add_photo).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_ADD_PHOTO) {
            return super.onOptionsItemSelected(item);
        }
        Bundle args = getArguments();
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, PGCategoryFragment.newInstance(
                args.getString(KEY_MBOID), args.getString(KEY_CONFIG_JSON), args.getString(KEY_UPLOAD_URL)),
                "PGCategoryFragment", true, false);
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle args = getArguments();
        // The detail URL is the content URL, a slash, and the photo's id: content URL "X" and id
        // "17" give "X/17"; a missing id gives "X/".
        String photoUrl = args.getString(KEY_CONTENT_URL) + "/" + mPhotos.get(position).optString("id");
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content,
                PGDetailFragment.newInstance(photoUrl, args.getString(KEY_CONFIG_JSON)), "PGDetailFragment", true, false);
    }

    /**
     * Reads the gallery's photos anew and shows them; a failed read leaves the rows shown.
     */
    public void reloadListContent() {
        // Cleared before the request, so a failed read does not set it back, and the old mPhotos,
        // if any, stays shown.
        mSmartActivity.setNeedsContentUpdate(false);
        final String url = getArguments().getString(KEY_CONTENT_URL);
        final Context context = mSmartActivity.getApplicationContext();
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return readJson(context, url);
            }

            @Override
            protected void onPostExecute(JSONObject gallery) {
                // No answer, or an answer without a "photos" array, leaves mPhotos as it was.
                JSONArray photos = (gallery != null) ? gallery.optJSONArray("photos") : null;
                if (photos != null) {
                    mPhotos = new ArrayList<>();
                    for (int i = 0; i < photos.length(); i++) {
                        mPhotos.add(photos.optJSONObject(i));
                    }
                    // mPhotos is stored even when the view is gone, so the next onActivityCreated
                    // shows it without another read.
                    if (isAdded() && getView() != null) {
                        showPhotos();
                    }
                }
            }
        }.execute();
    }

    private void showPhotos() {
        // Each call builds a new adapter over the current mPhotos list.
        setListAdapter(new ArrayAdapter<JSONObject>(mSmartActivity, R.layout.layout_pg_list_row, mPhotos) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                JSONObject photo = getItem(position);
                String imageUrl = AppConfigUtility.getServerUrl(getContext(), photo.optString("imageUrl"));
                // a row keeps its picture; another photo gets a new row, so no late load lands on it
                if (view == null || !imageUrl.equals(view.getTag())) {
                    // The tag holds the full image URL; that tag decides whether a recycled row
                    // can be kept.
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_pg_list_row, parent, false);
                    view.setTag(imageUrl);
                    ((NetworkImageView) view.findViewById(R.id.pg_row_image)).loadImage(imageUrl);
                }
                ((TextView) view.findViewById(R.id.pg_row_comment)).setText(photo.optString("Annotation"));
                // The comment is set even on a kept row, since a row with the same image URL may
                // still be showing another photo's text.
                return view;
            }
        });
    }

    /**
     * The JSON object the back office answers at url, or null.
     */
    static JSONObject readJson(Context context, String url) {
        try {
            // A null connection is treated the same as a failed read.
            HttpURLConnection conn = HttpUtils.getUrlConnection(context, "GET", url, null, null, false, null, null, true, null, false);
            // Any status other than 200, such as 304 or 404, gives null without reading the body.
            if (conn == null || conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The body must be a JSON object; an array or plain text throws JSONException, which
            // is logged and gives null.
            return new JSONObject(HttpUtils.getResponseBody(conn));
        } catch (IOException | JSONException e) {
            DebugLog.ex(e);
            return null;
        }
    }
}
