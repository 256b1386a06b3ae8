package com.lormeno.mobileapp.database.tables;

import static com.lormeno.mobileapp.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class ListDataTableTest {
	private static final String FIELDS = "[{\"name\":\"title\",\"type\":\"text_label\"},{\"name\":\"starts\",\"type\":\"text_datetime\"}]";
	private final Context mContext = RuntimeEnvironment.getApplication();

	private List<String> columns(String table) {
		List<String> columns = new ArrayList<>();
		try (Cursor cursor = DatabaseManager.getInstance(mContext).openDatabase().rawQuery("PRAGMA table_info(" + table + ")", null)) {
			while (cursor.moveToNext()) {
				columns.add(cursor.getString(1) + " " + cursor.getString(2));
			}
		}
		return columns;
	}

	@Test
	public void fieldsBecomeTypedColumnsAndSchemaChangesKeepRows() throws Exception {
		ListDataTable table = new ListDataTable(mContext, "7");
		table.createTableIfNotExists(new JSONArray(FIELDS));
		// Six fixed columns come first, then one per field, with text_label becoming TEXT and
		// text_datetime becoming DATETIME.
		assertEquals(Arrays.asList("_id INTEGER", "version TEXT", "update_time_millis TEXT", "guid TEXT", "keyword TEXT",
				"classification TEXT", "title TEXT", "starts DATETIME"), columns("list_data_table_mboid_7"));

		ArrayList<ContentValues> rows = new ArrayList<>(List.of(row("guid", "g1", "title", "One")));
		// Inserting one row returns true and an empty list returns false. The later call with true
		// as its first flag drops g1, so that flag clears existing rows.
		assertTrue(table.insertContentsToDataTable(rows, false, true));
		assertFalse(table.insertContentsToDataTable(new ArrayList<>(), true, false));
		assertTrue(table.containsItem("g1"));

		// same fields: the table stays as it is
		new ListDataTable(mContext, "7").createTableIfNotExists(new JSONArray(FIELDS));
		// With four null arguments every row is returned, and the one row survives because the
		// field list did not change.
		assertEquals(1, table.getContentValues(null, null, null, null).size());

		// a new field: the table is rebuilt and its rows come back, the new column empty
		ListDataTable changed = new ListDataTable(mContext, "7");
		// Appending a place field with no type changes the field list and rebuilds the table. The
		// old row comes back with place as an empty string and update_time_millis holding only
		// digits.
		changed.createTableIfNotExists(new JSONArray(FIELDS.replace("]", ",{\"name\":\"place\"}]")));
		ArrayList<ContentValues> kept = changed.getContentValues(null, null, null, null);
		assertEquals("One", kept.get(0).getAsString("title"));
		assertEquals("", kept.get(0).getAsString("place"));
		assertTrue(kept.get(0).getAsString("update_time_millis").matches("\\d+"));

		assertTrue(changed.insertContentsToDataTable(new ArrayList<>(List.of(row("guid", "g2"))), true, false));
		assertFalse(changed.containsItem("g1"));
		// getCustomAlertValuesAL finds g2 by guid, and with null arguments returns the single
		// remaining row.
		assertEquals("g2", changed.getCustomAlertValuesAL("g2", "title", null).get(0).getAsString("guid"));
		assertEquals(1, changed.getCustomAlertValuesAL(null, null, null).size());

		// a new field for a table with no rows yet: the table gets its column too
		new ListDataTable(mContext, "8").createTableIfNotExists(new JSONArray(FIELDS));
		// Table 8 has no rows, yet the added field still reaches its schema, as TEXT since no type
		// is given.
		new ListDataTable(mContext, "8").createTableIfNotExists(new JSONArray(FIELDS.replace("]", ",{\"name\":\"place\"}]")));
		assertTrue(columns("list_data_table_mboid_8").contains("place TEXT"));
	}

	@Test
	public void queriesJoinClassificationsAndFilterByKeywords() throws Exception {
		BackOfficeServer server = AppTestSupport.startBackOffice();
		try {
			SmartModuleActivity activity = AppTestSupport.launch();
			ListDataTable data = new ListDataTable(mContext, "101");
			data.createTableIfNotExists(new JSONArray(FIELDS));
			data.insertContentsToDataTable(new ArrayList<>(List.of(
					row("guid", "a", "keyword", "red apple", "classification", "fruit sweet", "title", "A"),
					row("guid", "b", "keyword", "green apple", "classification", "fruit sour", "title", "B"),
					row("guid", "c", "keyword", "red car", "classification", "vehicle", "title", "C"))), true, false);
			ClassificationsTable items = new ClassificationsTable(mContext, "101");
			items.insertRows(new ArrayList<>(List.of(row("itemId", "a", "classificationId", "k1"),
					row("itemId", "b", "classificationId", "k1"), row("itemId", "c", "classificationId", "k2"))));
			new ClassOptionsTable(mContext, "101").insertRowIfNotExists("k1", "Fruit");

			// Items a and b are linked to k1 in the classifications table, so filtering on k1
			// returns them in that order.
			assertEquals(Arrays.asList("a", "b"), guids(data.rawQueryClassification("classifications_table_101", "k1", true)));

			ModuleConfigJsonPrefs.getInstance(mContext).saveModuleConfigJsonString("101", "{\"searchKeywords\":["
					+ "{\"keyword\":\"red\"},{\"keyword\":\"car\",\"active\":false}],"
					+ "\"refineKeywords\":[{\"keyword\":\"fruit\"},{\"keyword\":\"vehicle\"}]}");
			// Of the search keywords, only red is active, since car has active false; red matches
			// a and c. The refine keywords fruit or vehicle keep both of them. Ordering by title
			// descending gives c then a, and a limit of 1 keeps only c.
			assertEquals(Arrays.asList("c", "a"), guids(query(activity, null, "title DESC", -1)));
			assertEquals(Arrays.asList("c"), guids(query(activity, null, "title DESC", 1)));
			// Adding class k1 narrows the result to a, since c is linked to k2.
			assertEquals(Arrays.asList("a"), guids(query(activity, "k1", "title", -1)));

			ModuleConfigJsonPrefs.getInstance(mContext).saveModuleConfigJsonString("101",
					"{\"refineKeywords\":[{\"keyword\":\"fruit\"},{\"keyword\":\"sour\"}],\"refineMatchAll\":true}");
			// With refineMatchAll, every refine keyword must appear, so only b, classed fruit
			// sour, remains. This config has no search keywords.
			assertEquals(Arrays.asList("b"), guids(query(activity, null, null, -1)));
		} finally {
			server.stop();
		}
	}

	private ArrayList<ContentValues> query(SmartModuleActivity activity, String classId, String orderBy, int limit) {
		// Points the built SQL at module 101's three tables by name and runs it through
		// rawQueryTable.
		String sql = ListDataTable.fullQueryListDataTable(activity, "list_data_table_mboid_101", "classifications_table_101",
				"class_options_table_mboid_101", classId, orderBy, limit);
		return DatabaseManager.getInstance(mContext).rawQueryTable(sql);
	}

	private static List<String> guids(ArrayList<ContentValues> rows) {
		List<String> guids = new ArrayList<>();
		for (ContentValues row : rows) {
			guids.add(row.getAsString("guid"));
		}
		return guids;
	}
}
