package com.lormeno.mobileapp.components.customeralerts;

import android.content.Context;

import com.lormeno.mobileapp.database.tables.ListDataTable;

/**
 * The custom alerts set on the items of the modules' data tables.
 */
public class CustomAlertManager {
	private static CustomAlertManager sInstance;

	private final Context mContext;

	private CustomAlertManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized CustomAlertManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CustomAlertManager(context);
		}
		return sInstance;
	}

	/**
	 * True when the module's data table holds custom alert values for the item.
	 */
	public boolean isActiveAlert(String mboId, String itemGuid) {
		ListDataTable table = new ListDataTable(mContext, mboId);
		return !table.isEmptyOrNotExists() && !table.getCustomAlertValuesAL(itemGuid, null, null).isEmpty();
	}
}
