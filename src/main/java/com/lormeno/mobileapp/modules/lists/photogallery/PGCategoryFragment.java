/*
 * Builds a category list from the "classOptions" array of the config JSON in its arguments, with
 * one fallback row when none can be read. A tap stores that row's category id and asks
 * ImageManager for a picture under request code 1. When that request comes back with RESULT_OK,
 * the content area is replaced by PGCommentFragment, which gets the mboId, config JSON and upload
 * URL unchanged, plus the picked URI and the stored category id. The id is saved with the instance
 * state so that it outlives the trip to the picker.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionsData;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first step of adding a photo: the module config's categories (classOptions) as a list. A
 * tap on one picks the picture through ImageManager, the camera or the gallery, and opens the
 * comment screen with it and that category; the comment screen closes this one too once its
 * upload has succeeded.
 */
public class PGCategoryFragment extends FragmentBase implements AdapterView.OnItemClickListener {
    /**
     * Only results with this code are handled here; onActivityResult passes every other code to
     * the superclass.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final String KEY_CATEGORY_ID = "key_categoryId";

    private final ArrayList<ConfigJsonClassOptionData> mCategories = new ArrayList<>();
    /**
     * Set by a tap before the picker opens, and read when its result arrives; onSaveInstanceState
     * and onCreateView carry it over if the fragment is recreated meanwhile.
     */
    private String mCategoryId;

    /**
     * Uses PGListFragment's argument keys, so the list screen's arguments can be handed on as they
     * are.
     */
    public static PGCategoryFragment newInstance(String mboId, String configJson, String uploadUrl) {
        PGCategoryFragment fragment = new PGCategoryFragment();
        Bundle args = new Bundle();
        args.putString(PGListFragment.KEY_MBOID, mboId);
        args.putString(PGListFragment.KEY_CONFIG_JSON, configJson);
        args.putString(PGListFragment.KEY_UPLOAD_URL, uploadUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCategoryId = savedInstanceState.getString(KEY_CATEGORY_ID);
        }
        // onCreateView runs again each time the fragment returns from the back stack, so the list
        // is emptied first; otherwise every category would appear once more.
        mCategories.clear();
        try {
            ConfigJsonClassOptionsData options = new ConfigJsonClassOptionsData(new JSONObject(
                    getArguments().getString(PGListFragment.KEY_CONFIG_JSON)).optJSONArray("classOptions"));
            for (int i = 0; i < options.getClassOptionCount(); i++) {
                // Null options are skipped, so mCategories and the names list stay the same length
                // and a row's position indexes both.
                if (options.getClassOption(i) != null) {
                    mCategories.add(options.getClassOption(i));
                }
            }
        } catch (JSONException e) {
            // no categories
        }
        // When the JSON does not parse or holds no options, one row with id "" stands in, so a tap
        // still moves on to picking a picture.
        if (mCategories.isEmpty()) {
            mCategories.add(new ConfigJsonClassOptionData("", getString(R.string.pg_no_category)));
        }
        ArrayList<String> names = new ArrayList<>();
        for (ConfigJsonClassOptionData category : mCategories) {
            names.add(category.mName);
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start, so the title returns when the comment screen is popped.
        mSmartToolbar.setToolbarTitle(R.string.Add_photo);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions follow mCategories: a tap on the third row takes mCategories.get(2).mId.
        mCategoryId = mCategories.get(position).mId;
        ImageManager.pickPicture(this, REQUEST_PICK_IMAGE, getString(R.string.pg_pick_image));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Uri picked = ImageManager.getPickedImageUri(resultCode, data);
        // A cancelled pick opens nothing and leaves this list shown; mCategoryId keeps the last
        // tapped value until the next tap.
        if (resultCode == Activity.RESULT_OK) {
            // a camera picture is in ImageManager.sOutputFileUri; with none, the comment screen asks for one
            Bundle args = getArguments();
            // The URI goes on as a string, or as "" when none was picked.
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, PGCommentFragment.newInstance(
                    args.getString(PGListFragment.KEY_MBOID), args.getString(PGListFragment.KEY_CONFIG_JSON),
                    args.getString(PGListFragment.KEY_UPLOAD_URL), (picked != null) ? picked.toString() : "", mCategoryId),
                    "PGCommentFragment", true, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CATEGORY_ID, mCategoryId);
    }

    @Override
    protected void logAnalytics() {
        // the module's visit is counted by the module
    }
}
