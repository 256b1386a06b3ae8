package com.lormeno.mobileapp.database;

import android.content.Context;

import com.lormeno.mobileapp.utilities.cache.CacheUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for the app's database files.
 */
public class DatabaseUtilities {

    /**
     * True when the app's databases folder holds a file of that name.
     */
    public static boolean doesDatabaseExist(Context context, String dbName) {
        return context.getDatabasePath(dbName).exists();
    }

    /**
     * A WHERE clause that matches column against each of the values, ex: "guid = ? OR guid = ?".
     */
    public static String formQuerySelection(String column, String[] values) {
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                selection.append(" OR ");
            }
            selection.append(column).append(" = ?");
        }
        return selection.toString();
    }

    /**
     * Copies the database file of that name from the assets into the app's databases folder.
     */
    public static void copyDatabaseToAppData(Context context, String dbName) throws IOException {
        File dbFile = context.getDatabasePath(dbName);
        File dir = dbFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        try (InputStream in = context.getAssets().open(dbName);
             OutputStream out = new FileOutputStream(dbFile)) {
            CacheUtilities.copyStream(in, out);
        }
    }
}
