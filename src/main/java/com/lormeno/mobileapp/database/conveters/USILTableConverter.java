package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.USILDataTable;

import java.util.ArrayList;

/**
 * Copies the GUIDs from each module's old "ListItemFavorites_" table into a USIL table for that
 * module, then removes the old table.
 */
public class USILTableConverter extends TableConverterBase {
    private final static String TAG = "USILTableConverter";

    // old db table prefix
    private static final String OLD_USIL_TABLE_FORMAT = "ListItemFavorites_%s";

    protected static final String OLD_USIL_COL_GUID = "guid";

    public USILTableConverter(Context context) {
        super(context);
    }

    public void convertUSILTables(ArrayList<ContentValues> modules) {
        // loop through all the modules, in order to find out which one has old format db table
        // then progressively copy the record one by one
        for (ContentValues module: modules) {
            // The module's "mboid" names both the old table suffix and the new USIL table.
            String mboId = module.getAsString("mboid");
            convertUSILTable(mboId);
        }
    }

    /**
     * Cleanup runs whether or not the old table existed or held rows.
     */
    private void convertUSILTable(String mboId) {
        // old table name format = "ListItemFavorites_%s"
        String oldTableName = String.format(OLD_USIL_TABLE_FORMAT, mboId);
        boolean exists = mSrcDbOpenHelper.oldTableExists(oldTableName);
        if (exists) {
            String[] sqLiteCols = {
                    OLD_USIL_COL_GUID,
            }; // only need GUID info for migration

            ArrayList<ContentValues> oldTableRows = mSrcDbOpenHelper.getContentValuesAL(oldTableName, sqLiteCols, null, null, null);
            if (oldTableRows != null && oldTableRows.size() > 0) {
                // loop through the old table rows, copying to new table
                ArrayList<ContentValues> rows= new ArrayList<>();
                for (ContentValues oldRow: oldTableRows) {
                    rows.add(convertUSILRow(mboId, oldRow));
                }
                // one batch insert per module
                USILDataTable newTable = new USILDataTable(mContext, mboId);
                newTable.insertRows(rows); // note, not field data
            }
        }
        // delete the old table
        cleanupOldDatabase(oldTableName);
    }

    /**
     * A new row holds only the module id and the item GUID; any other old column is not carried
     * over. BkmarkTableConverter also uses this, passing the id it parsed from the table name.
     */
    protected ContentValues convertUSILRow(String mboId, ContentValues oldRow) {
        ContentValues newRow = new ContentValues();
        newRow.put(USILDataTable.COL_MODULE_MBOID, mboId);
        String guid = getStringFromOldRow(OLD_USIL_COL_GUID, oldRow);
        newRow.put(USILDataTable.COL_ITEM_GUID, guid);
        return newRow;
    }
}
