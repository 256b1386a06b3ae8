/*
 * Builds each row of a list as a new vertical stack of text lines, one per configured view whose
 * REST mapping resolves on that row's item, with the first configured view shown larger.
 */
package com.lormeno.mobileapp.components.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.DisplayFieldData;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;

/**
 * The rows of a ListComponent: one per mapped item, showing the item's value for each of the
 * list's views (its display fields), one under another.
 */
public class ListAdapter extends BaseListAdapter {
    private final Context mContext;
    private final ConfigRESTComponent mConfig;

    public ListAdapter(ListComponent listComponent, ConfigRESTComponent config) {
        mContext = listComponent.getActivity();
        mConfig = config;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        // Eight density-independent pixels in pixels, e.g. density 2.0 gives 16 px top and bottom
        // and 32 px left and right.
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(padding * 2, padding, padding * 2, padding);
        RESTHttpResponseFromJsonObject item = (RESTHttpResponseFromJsonObject) getItem(position);
        // A missing item, config or views list leaves the row empty but padded.
        for (int i = 0; item != null && mConfig != null && mConfig.views != null && i < mConfig.views.length; i++) {
            DisplayFieldData field = item.getDisplayFieldData(mConfig.views[i].base.mRestMapping);
            // A view whose mapping resolves to nothing adds no line, so the lines after it move
            // up.
            if (field != null) {
                TextView text = new TextView(mContext);
                text.setText(field.mValue);
                // Size follows the config index, so if view 0 yields nothing, no line is 18.
                text.setTextSize(i == 0 ? 18 : 14);
                row.addView(text);
            }
        }
        return row;
    }
}
