/*
 * Inflates the detail layout and, once the activity exists, reads the photo's JSON through
 * PGListFragment.readJson on a background thread, then fills the views on the main thread. The
 * category name comes from a fresh parse of the config JSON in the arguments, matched on the
 * photo's categoryId. The place is built from the address fields, or from the coordinates when no
 * address part has text. Category and place lines with nothing to show are hidden; the comment is
 * always shown, even when empty.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionsData;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo's detail: its picture, comment, category (named by the module config's classOptions)
 * and place, read from the photo's URL on the back office.
 */
public class PGDetailFragment extends FragmentBase {
    private static final String KEY_PHOTO_URL = "key_photoUrl";
    private static final String KEY_CONFIG_JSON = "key_configJson";

    /**
     * Found in onCreateView and written only by showPhoto, which runs only while the fragment
     * still has a view.
     */
    private NetworkImageView mImage;
    private TextView mComment;
    private TextView mCategory;
    private TextView mPlace;

    public static PGDetailFragment newInstance(String photoUrl, String configJson) {
        PGDetailFragment fragment = new PGDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PHOTO_URL, photoUrl);
        args.putString(KEY_CONFIG_JSON, configJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_pg_detail, container, false);
        mImage = (NetworkImageView) view.findViewById(R.id.pg_detail_image);
        mComment = (TextView) view.findViewById(R.id.pg_detail_comment);
        mCategory = (TextView) view.findViewById(R.id.pg_detail_category);
        mPlace = (TextView) view.findViewById(R.id.pg_detail_place);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the read once the views exist, so the answer always has fields to fill.
        downloadPGContent();
    }

    /**
     * Reads the photo anew from the back office and shows it; a failed read leaves what is shown.
     */
    public void downloadPGContent() {
        final String url = getArguments().getString(KEY_PHOTO_URL);
        // The application context is taken on the main thread, so the background read never holds
        // the activity.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                // Null on a failed connection, on any status other than 200, or on a body that is
                // not a JSON object.
                return PGListFragment.readJson(context, url);
            }

            @Override
            protected void onPostExecute(JSONObject photo) {
                // If the view was destroyed before the answer came, the answer is dropped;
                // otherwise a later read replaces whatever is shown.
                if (photo != null && getView() != null) {
                    showPhoto(photo);
                }
            }
        }.execute();
    }

    private void showPhoto(JSONObject photo) {
        mImage.loadImage(AppConfigUtility.getServerUrl(getActivity(), photo.optString("imageUrl")));
        // optString gives "" for a missing key, so a photo without "Annotation" shows an empty
        // comment.
        mComment.setText(photo.optString("Annotation"));
        String category = getCategoryName(photo.optString("categoryId"));
        // A null or empty name hides the line; otherwise the name is formatted into pg_category.
        showLine(mCategory, TextUtils.isEmpty(category) ? null : getString(R.string.pg_category, category));

        // the street, the city and the country that the photo's address holds, else its coordinates
        JSONObject address = photo.optJSONObject("address");
        ArrayList<String> place = new ArrayList<>();
        if (address != null) {
            // With streetNumber "12" and street "High Road" this gives "12 High Road"; when both
            // are missing, trim turns " " into "", which is then dropped.
            String street = (address.optString("streetNumber") + " " + address.optString("street")).trim();
            // Parts keep the order street, city, country: street "", city "Oslo" and country
            // "Norway" give "Oslo, Norway".
            for (String part : new String[] {street, address.optString("city"), address.optString("country")}) {
                if (!TextUtils.isEmpty(part)) {
                    place.add(part);
                }
            }
        }
        // Coordinates are used only when no address part had text and both keys exist: 48.5 and
        // 2.25 give "48.5, 2.25".
        if (place.isEmpty() && photo.has("latitude") && photo.has("longitude")) {
            place.add(photo.optDouble("latitude") + ", " + photo.optDouble("longitude"));
        }
        showLine(mPlace, place.isEmpty() ? null : getString(R.string.pg_place, TextUtils.join(", ", place)));
    }

    /**
     * Null hides the view with GONE; any other text, even "", shows it.
     */
    private static void showLine(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The name of the module config's class option with that id, or null.
     */
    private String getCategoryName(String categoryId) {
        // Parses the config JSON again on each call, and returns the first option whose id
        // matches.
        try {
            ConfigJsonClassOptionsData options = new ConfigJsonClassOptionsData(
                    new JSONObject(getArguments().getString(KEY_CONFIG_JSON)).optJSONArray("classOptions"));
            for (int i = 0; i < options.getClassOptionCount(); i++) {
                ConfigJsonClassOptionData option = options.getClassOption(i);
                if (option != null && option.mId.equals(categoryId)) {
                    return option.mName;
                }
            }
        } catch (JSONException e) {
            // no categories
        }
        // Reached when no option matches or the config JSON does not parse.
        return null;
    }

    @Override
    protected void logAnalytics() {
        // the module's visit is counted by the module
    }
}
