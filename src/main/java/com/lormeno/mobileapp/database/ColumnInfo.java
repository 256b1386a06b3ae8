package com.lormeno.mobileapp.database;

/**
 * One column of a table: its name and its SQLite type (with any constraints).
 */
public class ColumnInfo {
	public final String mName;
	public final String mType;

	public ColumnInfo(String name, String type) {
		mName = name;
		mType = type;
	}
}
