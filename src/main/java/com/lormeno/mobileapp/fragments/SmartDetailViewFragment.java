package com.lormeno.mobileapp.fragments;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Shows one stored item of the module's data table in the module config's detail view.
 */
public class SmartDetailViewFragment extends SmartFragmentBase implements View.OnClickListener {

    /** The stored row shown; null when there is none. */
    protected ContentValues mDetailViewContentValues;
    /** The fields of the view shown. */
    protected ConfigRESTView[] mViewConfigData;
    /** The fields laid out; set in onCreateView. */
    protected CanvasViewInterface mDetailViewLayout;

    /**
     * The detail view of the item with the guid (null for none) of the module.
     */
    public static SmartDetailViewFragment newInstance(String mboId, String guid, String viewName) {
        SmartDetailViewFragment frag = new SmartDetailViewFragment();
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", guid);
        args.putString("key_view_name", viewName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getConfigJsonViewData();
        prepareContentValues(mSelectedMboId, mSelectedItemGuid);
    }

    /**
     * Picks the view shown from the module config: the detail view.
     */
    protected void getConfigJsonViewData() {
        if (mConfigJsonData != null && mConfigJsonData.views != null) {
            mViewConfigData = mConfigJsonData.views.mDetailViewConfigData;
        }
    }

    /**
     * Reads the item's row from the module's data table into mDetailViewContentValues (null when
     * the guid is null or not stored).
     */
    public void prepareContentValues(String mboId, String guid) {
        mDetailViewContentValues = null;
        if (guid != null && mSmartActivity != null) {
            ListDataTable table = new ListDataTable(mSmartActivity, mboId);
            if (!table.isEmptyOrNotExists()) {
                ArrayList<ContentValues> rows = table.getContentValues(null, ListDataTable.COL_ITEM_GUID + " = ?", new String[] {guid}, null);
                if (!rows.isEmpty()) {
                    mDetailViewContentValues = rows.get(0);
                }
            }
        }
        DebugLog.d(mDetailViewContentValues);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDetailViewLayout = CanvasViewFactory.getView(mSmartActivity, mSelectedMboId, mViewConfigData, mDetailViewContentValues,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new ColorDrawable(Color.TRANSPARENT), true);
        mDetailViewLayout.setButtonListeners(this);
        return mDetailViewLayout.getView();
    }

    /**
     * Hands an action button's click to onButtonClick with the button's type.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof ViewInterface) {
            try {
                onButtonClick(ComponentConstants.ComponentType.valueOf(((ViewInterface) v).getDataType()), v);
            } catch (IllegalArgumentException e) {
                DebugLog.d("no component type " + ((ViewInterface) v).getDataType());
            }
        }
    }

    /**
     * An action button of the view was clicked; true when handled. The detail view handles none.
     */
    public boolean onButtonClick(ComponentConstants.ComponentType componentType, View viewThatWasClicked) {
        return false;
    }

    @Override
    protected void logAnalytics() {
        if (mTrackAnalytics) {
            AnalyticsTrackService.trackModule(mSmartActivity, getClass().getSimpleName(), mSelectedMboId);
        }
    }
}
