package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;

/**
 * The overlay images of an augmented reality module, one row with its "url" per overlay, in the
 * order of the module config.
 */
public class FlexOverlayDataTable extends SmartDbTableBase {

    // Table name format = "flex_overlay_table_mboid_%s"
    public final static String FLEX_OVERLAY_TABLE_FORMAT = "flex_overlay_table_mboid_%s";

    // column names
    public final static String COL_URL = "url";

    private static final ColumnInfo[] COLUMN_INFOS = {
        new ColumnInfo("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
        new ColumnInfo(COL_URL, "TEXT"),
    };

    /**
     * There is one overlay table per module; it is created here if absent.
     */
    public FlexOverlayDataTable(Context context, String mboId) {
        super(context);
        super.createTableIfNotExists(String.format(FLEX_OVERLAY_TABLE_FORMAT, mboId), COLUMN_INFOS);
    }

    /**
     * Replaces the stored overlays with these urls, kept in this order.
     */
    public void setOverlayUrls(ArrayList<String> urls) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (String url : urls) {
            ContentValues values = new ContentValues();
            values.put(COL_URL, url);
            rows.add(values);
        }
        mDatabaseManager.emptyTable(mTableName);
        insertRows(rows);
    }

    /**
     * The query that reads the overlays' urls in their order.
     */
    public String queryOverlayImageTable() {
        return "SELECT " + COL_URL + " FROM " + mTableName + " ORDER BY _id";
    }

    /**
     * The rows the query reads.
     */
    public ArrayList<ContentValues> rawQueryTable(String sql) {
        return mDatabaseManager.rawQueryTable(sql);
    }
}
