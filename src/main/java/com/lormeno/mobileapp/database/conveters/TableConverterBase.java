package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormeno.mobileapp.database.DatabaseManager;

import java.util.ArrayList;

/**
 * Base of the converters that move data from the old app's database into the app's tables.
 */
public class TableConverterBase {
    /** The database of the old app, which holds its "ListItemFavorites_" tables. */
    public static final String OLD_DATABASE_NAME = "favorites.db";

    /**
     * Reads the old app's database.
     */
    public static class SrcDbOpenHelper extends SQLiteOpenHelper {

        public SrcDbOpenHelper(Context context) {
            super(context, OLD_DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The old database is only read, never created here.
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * The names of the tables in the old database.
         */
        public ArrayList<String> getTableNames() {
            ArrayList<String> names = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            }
            return names;
        }

        public boolean oldTableExists(String tableName) {
            return getTableNames().contains(tableName);
        }

        /**
         * The rows of an old table that match, with the given columns.
         */
        public ArrayList<ContentValues> getContentValuesAL(String tableName, String[] columns, String selection,
                                                           String[] selectionArgs, String orderBy) {
            try (Cursor cursor = getReadableDatabase().query(tableName, columns, selection, selectionArgs, null, null, orderBy)) {
                return DatabaseManager.getContentValuesAL(cursor);
            }
        }
    }

    protected Context mContext;
    protected SrcDbOpenHelper mSrcDbOpenHelper;

    public TableConverterBase(Context context) {
        mContext = context;
        mSrcDbOpenHelper = new SrcDbOpenHelper(context);
    }

    /**
     * Drops the old table; once the old database holds no table, the database file is deleted.
     */
    protected void cleanupOldDatabase(String tableName) {
        mSrcDbOpenHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
        if (mSrcDbOpenHelper.getTableNames().isEmpty()) {
            mSrcDbOpenHelper.close();
            mContext.deleteDatabase(OLD_DATABASE_NAME);
        }
    }

    /**
     * The value of the column in the old row, as text.
     */
    protected String getStringFromOldRow(String column, ContentValues oldRow) {
        return oldRow.getAsString(column);
    }
}
