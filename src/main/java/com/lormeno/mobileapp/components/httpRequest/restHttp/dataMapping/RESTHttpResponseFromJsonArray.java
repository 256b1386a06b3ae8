package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a REST list: {"items": [...], "next": "&lt;URL of the next page&gt;"}, each item mapped
 * to the list's views.
 */
public class RESTHttpResponseFromJsonArray {
    /** The member holding a page's items. */
    public static final String ITEMS = "items";
    /** The member holding the next page's URL; missing or empty on the last page. */
    public static final String NEXT = "next";

    private final List<RESTHttpResponseFromJsonObject> mItems = new ArrayList<>();
    private final String mNextPaginationUrl;

    public RESTHttpResponseFromJsonArray(JSONObject page, ConfigRESTView[] childViews) {
        JSONArray items = page.optJSONArray(ITEMS);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                mItems.add(new RESTHttpResponseFromJsonObject(item, childViews));
            }
        }
        mNextPaginationUrl = page.optString(NEXT);
    }

    public List<RESTHttpResponseFromJsonObject> getResponseFromJsonArray() {
        return mItems;
    }

    /**
     * The next page's URL, "" on the last page.
     */
    public String getNextPaginationUrl() {
        return mNextPaginationUrl;
    }
}
