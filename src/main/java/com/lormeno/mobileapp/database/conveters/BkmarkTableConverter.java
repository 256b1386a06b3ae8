package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.BookmarksDataTable;

import java.util.ArrayList;

/**
 * Converts every old bookmark table in the source database into the single bookmarks table. The
 * module id for each row comes from the old table's name.
 */
public class BkmarkTableConverter extends USILTableConverter {

    private static final String TAG = "BkmarkTableConverter";

    // old db tables prefix
    private static final String OLD_BKMARK_TABLE_PREFIX = "ListItemFavorites_";

    public BkmarkTableConverter(Context context) {
        super(context);
    }

    public void convertBkmarkTables() {
        // get the old table name list
        ArrayList<String> tableNames = mSrcDbOpenHelper.getTableNames();
        if (tableNames.size() > 0) {
            for (String tableName : tableNames) {
                // Only tables whose names begin with the old prefix are converted. All other
                // tables in the source database are left alone.
                if (isOldBkmarkTable(tableName)) {
                    convertBkmarkTable(tableName);
                }
            }
        }
    }

    private boolean isOldBkmarkTable(String tableName) {
        boolean result = false;
        if (tableName.startsWith(OLD_BKMARK_TABLE_PREFIX))
            result = true;
        return result;
    }

    /**
     * Cleanup of the old table runs even when the table no longer exists or has no rows.
     */
    private void convertBkmarkTable(String oldTable) {
        // check the table exists or not
        boolean exists = mSrcDbOpenHelper.oldTableExists(oldTable);
        if (exists) {
            // parse out the mboid, e.g., "ListItemFavorites_1aff869e-585f-4e5d-85ef-6e7f7344a3fb"
            int strLen = OLD_BKMARK_TABLE_PREFIX.length();
            // The module id is everything after the prefix, not a separate column of the old
            // table.
            String mboId = oldTable.substring(strLen);

            String[] sqLiteCols = {
                    OLD_USIL_COL_GUID,
            }; // only need GUID info for migration

            ArrayList<ContentValues> oldTableRows = mSrcDbOpenHelper.getContentValuesAL(oldTable, sqLiteCols, null, null, null);
            if (oldTableRows != null && oldTableRows.size() > 0) {
                // loop through the old table rows, copying to new table
                ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
                for (ContentValues oldRow : oldTableRows) {
                    rows.add(convertUSILRow(mboId, oldRow));
                }
                // one batch insert per module
                BookmarksDataTable newTable = BookmarksDataTable.getInstance(mContext);
                // Each old table gives at most one batch insert. An empty old table inserts
                // nothing.
                newTable.insertRows(rows);
            }
        }
        // delete the old table
        cleanupOldDatabase(oldTable);
    }
}
