/*
 * Keeps one table for each module, named by filling the module id into USIL_TABLE_FORMAT. Each row
 * holds an autoincrement _id, the module id and an item GUID, and the table is created when the
 * object is built, if it is absent.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.Context;

import com.lormeno.mobileapp.database.ColumnInfo;

/**
 * A module's list of items the user picked: one row per module and item GUID.
 */
public class USILDataTable extends SmartDbTableBase {
    public final static String USIL_TABLE_FORMAT = "usil_table_mboid_%s";

    public final static String COL_MODULE_MBOID = "module_mboid";
    public final static String COL_ITEM_GUID = "item_guid";

    protected static final ColumnInfo[] COLUMN_INFOS = {
        new ColumnInfo("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
        new ColumnInfo(COL_MODULE_MBOID, "TEXT"),
        new ColumnInfo(COL_ITEM_GUID, "TEXT"),
    };

    public USILDataTable(Context context, String mboId) {
        super(context);
        // For example, mboId "42" gives the table "usil_table_mboid_42".
        createTableIfNotExists(String.format(USIL_TABLE_FORMAT, mboId), COLUMN_INFOS);
    }
}
