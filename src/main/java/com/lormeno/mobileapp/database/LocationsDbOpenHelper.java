package com.lormeno.mobileapp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Reads the bundled locations database (table "locations", columns "city" and "zipcode") that
 * place autocomplete offers.
 */
public class LocationsDbOpenHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "locations.sqlite";
    private static final String TABLE = "locations";
    private static final String COL_CITY = "city";
    private static final String COL_ZIPCODE = "zipcode";

    public LocationsDbOpenHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The database is copied from the assets, never created here.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The cities that start with prefix, or every city for a null prefix, sorted.
     */
    public ArrayList<String> matchCities(String prefix) {
        return match(COL_CITY, prefix);
    }

    /**
     * The zip codes that start with prefix, or every zip code for a null prefix, sorted.
     */
    public ArrayList<String> matchZipcodes(String prefix) {
        return match(COL_ZIPCODE, prefix);
    }

    private ArrayList<String> match(String column, String prefix) {
        ArrayList<String> values = new ArrayList<>();
        String selection = (prefix == null) ? null : column + " LIKE ?";
        String[] args = (prefix == null) ? null : new String[] {prefix + "%"};
        try (Cursor cursor = getReadableDatabase().query(true, TABLE, new String[] {column},
                selection, args, null, null, column, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
