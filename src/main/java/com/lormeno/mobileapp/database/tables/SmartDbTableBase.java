package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One table of the app's database: its name, its columns and the common reads and writes.
 */
public class SmartDbTableBase {
    protected DatabaseManager mDatabaseManager;
    protected String mTableName;
    protected ArrayList<ColumnInfo> mTableColumns = new ArrayList<>();

    public SmartDbTableBase(Context context) {
        mDatabaseManager = DatabaseManager.getInstance(context);
    }

    /**
     * Names the table and creates it with the columns when it is absent. With no columns the
     * table is only named, for a later createTableIfNotExists().
     */
    public boolean createTableIfNotExists(String tableName, ColumnInfo[] columns) {
        mTableName = tableName;
        if (columns == null) {
            return false;
        }
        Collections.addAll(mTableColumns, columns);
        return createTableIfNotExists();
    }

    /**
     * Creates the named table with mTableColumns when it is absent.
     */
    public boolean createTableIfNotExists() {
        mDatabaseManager.createTableIfNotExists(mTableName, mTableColumns);
        return true;
    }

    /**
     * Inserts the rows in one transaction; returns the last row id, or -1 when a row failed.
     */
    public long insertRows(ArrayList<ContentValues> rows) {
        return mDatabaseManager.insertRows(mTableName, rows);
    }

    /**
     * Inserts the row; returns its row id, or -1 on failure.
     */
    public long insertRow(ContentValues values) {
        return mDatabaseManager.insertRow(mTableName, values);
    }

    /**
     * Writes the values into the rows whose column holds value.
     */
    public void updateRow(ContentValues values, String column, String value) {
        mDatabaseManager.openDatabase().update(mTableName, values, column + " = ?", new String[] {value});
    }

    /**
     * True when the table does not exist or has no rows.
     */
    public boolean isEmptyOrNotExists() {
        return !mDatabaseManager.tableExists(mTableName)
                || DatabaseUtils.queryNumEntries(mDatabaseManager.openDatabase(), mTableName) == 0;
    }

    /**
     * The rows that match, with the given columns (all for null), in orderBy order.
     */
    public ArrayList<ContentValues> getContentValues(String[] columns, String whereClause, String[] selectArgs, String orderBy) {
        try (Cursor cursor = mDatabaseManager.openDatabase().query(mTableName, columns, whereClause, selectArgs,
                null, null, orderBy)) {
            return getContentValuesAL(cursor);
        }
    }

    /**
     * Reads every row of the cursor.
     */
    public ArrayList<ContentValues> getContentValuesAL(Cursor cursor) {
        return DatabaseManager.getContentValuesAL(cursor);
    }
}
