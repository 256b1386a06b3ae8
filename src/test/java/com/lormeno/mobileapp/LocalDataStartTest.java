/*
 * Checks the app's start-up data work in a Robolectric application: favorites tables in the old
 * database are moved into the new tables and the old file removed, and the locations database is
 * copied on the first start and not again. The column helper reads query results through the app's
 * DatabaseManager.
 */
package com.lormeno.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.database.conveters.TableConverterBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDataStartTest {
	private final SmartApplication mApp = (SmartApplication) RuntimeEnvironment.getApplication();

	/**
	 * Keeps the value of each row's first key, so queries should select one column; rows keep the
	 * query's order.
	 */
	private List<String> column(String sql) {
		List<String> values = new ArrayList<>();
		for (ContentValues row : DatabaseManager.getInstance(mApp).rawQueryTable(sql)) {
			values.add(row.getAsString(row.keySet().iterator().next()));
		}
		return values;
	}

	@Test
	public void oldFavoritesAreConvertedAtStart() throws Exception {
		// The old database must exist before onCreate runs for the conversion to find it: table
		// 101 has two favorites with titles, table 555 one guid only.
		SQLiteDatabase old = mApp.openOrCreateDatabase(TableConverterBase.OLD_DATABASE_NAME, Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE ListItemFavorites_101 (guid TEXT, title TEXT)");
		old.execSQL("INSERT INTO ListItemFavorites_101 VALUES ('g1', 'One'), ('g2', 'Two')");
		old.execSQL("CREATE TABLE ListItemFavorites_555 (guid TEXT)");
		old.execSQL("INSERT INTO ListItemFavorites_555 VALUES ('g9')");
		old.close();

		mApp.onCreate();

		assertEquals(List.of("g1", "g2"), column("SELECT item_guid FROM usil_table_mboid_101 WHERE module_mboid = '101' ORDER BY item_guid"));
		assertEquals(List.of("555"), column("SELECT module_mboid FROM bookmarks_table WHERE item_guid = 'g9'"));
		assertFalse(mApp.getDatabasePath(TableConverterBase.OLD_DATABASE_NAME).exists());
	}

	@Test
	public void locationsAreCopiedOnceAndListed() throws Exception {
		// Dropping the cached credentials makes getInstance build a new one; its lists fill later,
		// hence waitUntil.
		AppTestSupport.resetSingletons();
		final SmartAppCredentials first = SmartAppCredentials.getInstance(mApp);
		AppTestSupport.waitUntil(() -> first.getCityList() != null);
		assertEquals(List.of("Austin", "Boston", "Chicago", "Denver", "Seattle"), first.getCityList());
		assertEquals("02108", first.getZipList().get(0));

		SQLiteDatabase copied = SQLiteDatabase.openDatabase(mApp.getDatabasePath("locations.sqlite").getPath(), null, 0);
		// A sixth row in the copy on disk: if the second start copied the database again, this row
		// would be lost and index 5 would not be Zurich.
		copied.execSQL("INSERT INTO locations VALUES ('Zurich', '8001')");
		copied.close();
		AppTestSupport.resetSingletons();
		final SmartAppCredentials second = SmartAppCredentials.getInstance(mApp);
		AppTestSupport.waitUntil(() -> second.getCityList() != null);
		assertEquals("Zurich", second.getCityList().get(5));
	}
}
