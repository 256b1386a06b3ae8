/*
 * Tests ClassOptionsTable for one module id: the return codes of its insert overloads for new,
 * repeated and blank ids, and lookups by id. It also checks that launching the app with the
 * back-office stub running fills module 101's options.
 */
package com.lormeno.mobileapp.database.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class ClassOptionsTableTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void insertRulesAndLookUp() throws Exception {
		ClassOptionsTable table = new ClassOptionsTable(mContext, "5");
		// A new id returns a positive row id, while a repeated id or a blank one returns -1 from
		// this overload.
		assertTrue(table.insertRowIfNotExists(0, new ConfigJsonClassOptionData("c1", "Parks"), "classification") > 0);
		assertEquals(-1, table.insertRowIfNotExists(0, new ConfigJsonClassOptionData("c1", "Again"), "classification"));
		assertEquals(-1, table.insertRowIfNotExists(0, new ConfigJsonClassOptionData(" ", "Blank"), "classification"));

		assertTrue(table.insertRowIfNotExists("c2", "Museums") > 0);
		// The two-argument overload reports a repeated id as 0 instead of -1.
		assertEquals(0, table.insertRowIfNotExists("c2", "Again"));
		assertTrue(table.insertRowIfNotExists(new JSONObject("{\"id\":\"c3\",\"name\":\"Zoos\"}"), "classification") > 0);

		assertEquals("Parks", table.queryTableByItemId("c1").mName);
		assertEquals("Zoos", table.queryTableByItemId("c3").mName);
		assertNull(table.queryTableByItemId("c9"));
	}

	@Test
	public void openingAModuleFillsItsOptions() throws Exception {
		BackOfficeServer server = AppTestSupport.startBackOffice();
		try {
			AppTestSupport.launch();
			// No row is inserted in this test, so Museums under c2 has to come from the module
			// loaded at launch.
			assertEquals("Museums", new ClassOptionsTable(mContext, "101").queryTableByItemId("c2").mName);
		} finally {
			server.stop();
		}
	}
}
