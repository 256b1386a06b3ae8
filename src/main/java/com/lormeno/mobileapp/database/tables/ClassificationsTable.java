package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;

/**
 * The folders (classifications) that a module's items are filed in: one row per item and folder.
 */
public class ClassificationsTable extends SmartDbTableBase {
    public final static String CLASSIFICATIONS_TABLE_FORMAT = "classifications_table_%s";

    public final static String COL_ITEM_ID = "itemId";
    public final static String COL_CLASSIFICATION_ID = "classificationId";
    public final static String COL_NAME = "name";

    private static final ColumnInfo[] COLUMN_INFOS = {
        new ColumnInfo("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
        new ColumnInfo(COL_ITEM_ID, "TEXT"),
        new ColumnInfo(COL_CLASSIFICATION_ID, "TEXT"),
        new ColumnInfo(COL_NAME, "TEXT"),
    };

    public ClassificationsTable(Context context, String smartAppId) {
        super(context);
        createTableIfNotExists(String.format(CLASSIFICATIONS_TABLE_FORMAT, smartAppId), COLUMN_INFOS);
    }

    /**
     * The folder rows of the item, in the order they were filed.
     */
    public ArrayList<ContentValues> getFolderDataByGuid(String guid) {
        return getContentValues(null, COL_ITEM_ID + " = ?", new String[] {guid}, "_id");
    }
}
