package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The one SQLite database that holds the app's tables. Each call opens the database as needed;
 * closeDatabase closes it again.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "smart_app_data.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseManager sInstance;

    private final Context mAppContext;

    private DatabaseManager(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        mAppContext = appContext;
    }

    /**
     * Returns the database of the app that context belongs to.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new DatabaseManager(appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table is created by its own class when first used.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }

    public void closeDatabase() {
        close();
    }

    /**
     * Runs a CREATE TABLE IF NOT EXISTS with the columns in their order.
     */
    public void createTableIfNotExists(String tableName, ArrayList<ColumnInfo> columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns.get(i).mName).append(' ').append(columns.get(i).mType);
        }
        openDatabase().execSQL(sql.append(')').toString());
    }

    public boolean tableExists(String tableName) {
        return DatabaseUtils.queryNumEntries(openDatabase(), "sqlite_master", "type = ? AND name = ?",
                new String[] {"table", tableName}) > 0;
    }

    public void dropTableIfExists(String tableName) {
        openDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Removes every row and keeps the table.
     */
    public void emptyTable(String tableName) {
        openDatabase().delete(tableName, null, null);
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insertRow(String tableName, ContentValues values) {
        return openDatabase().insert(tableName, null, values);
    }

    /**
     * Inserts the row, replacing a row that has the same key; returns the row id or -1.
     */
    public long replaceRow(String tableName, ContentValues values) {
        return openDatabase().replace(tableName, null, values);
    }

    /**
     * Inserts every row in one transaction; returns the last row id, or -1 when a row failed and
     * nothing was inserted.
     */
    public long insertRows(String tableName, ArrayList<ContentValues> rows) {
        SQLiteDatabase db = openDatabase();
        long rowId = -1;
        db.beginTransaction();
        try {
            for (ContentValues row : rows) {
                rowId = db.insert(tableName, null, row);
                if (rowId < 0) {
                    return -1;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowId;
    }

    /**
     * The rows whose column equals one of the values, in orderBy order.
     */
    public Cursor queryTableByColumn(String tableName, String column, String[] values, String orderBy) {
        return openDatabase().query(tableName, null, DatabaseUtilities.formQuerySelection(column, values),
                values, null, null, orderBy);
    }

    public Cursor queryTableFirstRow(String tableName) {
        return openDatabase().query(tableName, null, null, null, null, null, null, "1");
    }

    public Cursor queryTable(String tableName, String[] columns) {
        return openDatabase().query(tableName, columns, null, null, null, null, null);
    }

    /**
     * Runs the query and returns its rows.
     */
    public ArrayList<ContentValues> rawQueryTable(String sql) {
        try (Cursor cursor = openDatabase().rawQuery(sql, null)) {
            return getContentValuesAL(cursor);
        }
    }

    /**
     * Reads every row of the cursor as text values.
     */
    public static ArrayList<ContentValues> getContentValuesAL(Cursor cursor) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }
}
