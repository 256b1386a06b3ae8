package com.lormeno.mobileapp.components;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.BookmarksDataTable;
import com.lormeno.mobileapp.database.tables.USILDataTable;

/**
 * The user's bookmarks, kept in the bookmarks table.
 */
public class SmartBookmarks {
	private final BookmarksDataTable mTable;

	public SmartBookmarks(SmartModuleActivity activity) {
		mTable = BookmarksDataTable.getInstance(activity);
	}

	/**
	 * True when the item of the module is bookmarked.
	 */
	public boolean isBookmarked(String mboId, String itemGuid) {
		return !mTable.getContentValues(null, USILDataTable.COL_MODULE_MBOID + " = ? AND " + USILDataTable.COL_ITEM_GUID + " = ?",
				new String[] {mboId, itemGuid}, null).isEmpty();
	}
}
