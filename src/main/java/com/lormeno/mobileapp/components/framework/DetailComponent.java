package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.ui.views.ViewInterface;

/**
 * A REST page component that shows one item: its fields show the values the page was opened
 * with, then those of the item its LOAD action reads, each field the value of its column.
 */
public class DetailComponent extends BaseComponent {

    @Override
    protected void bindData(ComponentData componentData) {
        if (componentData.dataObject instanceof RESTHttpResponseFromJsonObject) {
            mItemMapper = (RESTHttpResponseFromJsonObject) componentData.dataObject;
            setFieldValues(mItemMapper.getFieldsContentValues());
        }
    }

    /**
     * Drops the item shown and empties the fields.
     */
    @Override
    public void clear() {
        mItemMapper = null;
        setFieldValues(null);
    }

    /**
     * Shows the values the page was opened with again.
     */
    @Override
    public void reset() {
        mItemMapper = null;
        setFieldValues(mComponentData.pageContentValues);
    }

    private void setFieldValues(ContentValues values) {
        if (mCanvasView == null) {
            return;
        }
        for (ViewInterface field : ComponentUtilities.getFields(mCanvasView.getCanvas())) {
            String column = field.getColumnName();
            if (!TextUtils.isEmpty(column)) {
                String value = (values != null) ? values.getAsString(column) : null;
                if (value != null) {
                    field.setData(value);
                } else {
                    field.clear();
                }
            }
        }
    }
}
