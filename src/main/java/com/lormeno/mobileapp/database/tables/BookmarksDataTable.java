/*
 * Wraps the single bookmarks table, whose columns are USILDataTable's; every construction passes
 * that layout to createTableIfNotExists.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.Context;

/**
 * The app's bookmarks: one row per module and item GUID.
 */
public class BookmarksDataTable extends SmartDbTableBase {
    public final static String BOOKMARKS_TABLE = "bookmarks_table";

    private BookmarksDataTable(Context context) {
        super(context);
        createTableIfNotExists(BOOKMARKS_TABLE, USILDataTable.COLUMN_INFOS);
    }

    public static BookmarksDataTable getInstance(Context context) {
        // Not a cached singleton: each call builds a new object and repeats the table creation
        // call.
        return new BookmarksDataTable(context);
    }
}
