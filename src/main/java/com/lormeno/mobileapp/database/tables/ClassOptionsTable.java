package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// support the dynamic data classification
// pool of the classification-options of a module
public class ClassOptionsTable extends SmartDbTableBase {

    // Table name format = "class_options_table_mboid_%s"
    public final static String CLASS_OPTIONS_TABLE_FORMAT = "class_options_table_mboid_%s";

    // column names
    public final static String COL_ITEM_ID = "id";
    public final static String COL_ITEM_NAME = "name";
    public final static String COL_BASE_COL_NAME = "col_name";
    public final static String COL_DROPDOWN_POS = "dropdown_index";

    // list of specific column info
    private static final ColumnInfo[] COLUMN_INFOS = {
        new ColumnInfo("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
        new ColumnInfo(COL_ITEM_ID, "TEXT"),
        new ColumnInfo(COL_ITEM_NAME, "TEXT"),
        new ColumnInfo(COL_DROPDOWN_POS, "INTEGER"), // 0=first dropdown (root), then 1-2-3-...
        new ColumnInfo(COL_BASE_COL_NAME, "TEXT"), // =base-data column
    };

    /**
     * There is one options table per module; the name is built from moduleId, and the table is
     * created here if absent.
     */
    public ClassOptionsTable(Context context, String moduleId) {
        super(context);

        // create the table
        super.createTableIfNotExists(String.format(CLASS_OPTIONS_TABLE_FORMAT, moduleId), COLUMN_INFOS);
    }

    // check the table whether contains the classification Id or not
    public boolean containsItem(String itemId) {
        // The database is closed on every call, including the call made from insertRowIfNotExists
        // before it inserts.
        boolean result = false;
        String[] selectArgs = {itemId};
        Cursor cursor = mDatabaseManager.queryTableByColumn(mTableName, COL_ITEM_ID, selectArgs, null);
        if (cursor != null && cursor.getCount() > 0) result = true;
        if (cursor != null) cursor.close();
        // need to close the cursor before closeDb()
        mDatabaseManager.closeDatabase();

        if (DebugLog.isInDebugMode()) DebugLog.d("containsItem: mTableName=" + mTableName + ", result=" + result);

        return result;
    }

    /**
     * Returns -1 when data.mId is not a valid string or is already stored; otherwise it returns
     * the new row id. Only this overload writes the dropdown index and the base column name.
     */
    public long insertRowIfNotExists(int dropDownIndex, ConfigJsonClassOptionData data, String baseColName) {
        if (DebugLog.isInDebugMode()) DebugLog.d("insertRow: mTableName=" + mTableName + ", data.mId=" + data.mId);

        long id = -1;
        if (AppUtility.isValidString(data.mId) && !containsItem(data.mId)) {
            ContentValues values = new ContentValues();
            values.put(COL_ITEM_ID, data.mId);
            values.put(COL_ITEM_NAME, data.mName);
            values.put(COL_DROPDOWN_POS, dropDownIndex);
            values.put(COL_BASE_COL_NAME, baseColName);
            id = mDatabaseManager.insertRow(mTableName, values);
        }

        return id;
    }
    /**
     * Inserts without checking for an existing id. If "id" is missing, the exception is printed
     * and an empty row is inserted. If only "name" is missing, the row holds just the id.
     */
    public long insertRowIfNotExists(JSONObject jsonObject, String colName) {
        ContentValues values = new ContentValues();
        try {
            values.put(COL_ITEM_ID, jsonObject.getString("id"));
            values.put(COL_ITEM_NAME, jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // it is possible needs to check the row exists or not by the rowId
        // but for this class-option table, id is unique-ed, so insert-all is fine
        return mDatabaseManager.insertRow(mTableName, values);
    }
    /**
     * Returns 0, not -1, when the id already exists. Single quotes are doubled before classId goes
     * into the SQL text, and a null classId is matched as the text "null".
     */
    public long insertRowIfNotExists(String classId, String className) {
        long id = 0; // means not insert
        ContentValues values = new ContentValues();
        values.put(COL_ITEM_ID, classId);
        values.put(COL_ITEM_NAME, className);

        // exists or not?
        String query = "SELECT * FROM " + mTableName + " WHERE " + COL_ITEM_ID + " = '" + String.valueOf(classId).replace("'", "''") + "'";
        ArrayList<ContentValues> rows = mDatabaseManager.rawQueryTable(query);
        if (rows == null || rows.size() <= 0) {
            // The row is written through replaceRow rather than insertRow.
            id = mDatabaseManager.replaceRow(mTableName, values);
        }

        return id;
    }

    /**
     * Returns null when no row matches. Only the first matching row is read.
     */
    public synchronized ConfigJsonClassOptionData queryTableByItemId(String itemId) {
        ConfigJsonClassOptionData retData = null;

        try {
            // use description id as key, so only return one related-row
            String[] selectArgs = {itemId};
            Cursor cursor = mDatabaseManager.queryTableByColumn(mTableName, COL_ITEM_ID, selectArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    String id = cursor.getString(cursor.getColumnIndex(COL_ITEM_ID));
                    String name = cursor.getString(cursor.getColumnIndex(COL_ITEM_NAME));
                    retData = new ConfigJsonClassOptionData(id, name);
                } finally {
                    cursor.close();
                    cursor = null;
                }
            } else if (cursor != null) {
                cursor.close();
            }
        } finally {
            // need to close the cursor before closeDb()
            if (mDatabaseManager != null) mDatabaseManager.closeDatabase();
        }

        return retData;
    }
}
