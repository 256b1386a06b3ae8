/*
 * Covers the parsing of several config JSON classes: class options, fields, sharable fields,
 * gesture data, server responses, the app lock, and the REST calendar and sharable configs. Each
 * test builds objects from literal JSON, including malformed, empty and null input. It then checks
 * which fields end up set, empty or null.
 */
package com.lormeno.mobileapp.config_json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppLockData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAddToCalendar;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTSharableFields;
import com.lormeno.mobileapp.database.ColumnInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigJsonParsingTest {

	@Test
	public void classOptionsKeepANullSlotForABadElement() throws Exception {
		ConfigJsonClassOptionsData data = new ConfigJsonClassOptionsData(
				new JSONArray("[{\"id\":\"7\",\"name\":\"Parks\"}, 5]"));
		assertEquals(2, data.getClassOptionCount());
		assertEquals("Parks", data.getClassOption(0).mName);
		assertNull(data.getClassOption(1));
		assertNull(data.getClassOption(2));
		// An empty array and a null array both report a count of -1 rather than 0.
		assertEquals(-1, new ConfigJsonClassOptionsData(new JSONArray()).getClassOptionCount());
		assertEquals(-1, new ConfigJsonClassOptionsData(null).getClassOptionCount());
	}

	@Test
	public void fieldsBecomeTextColumnsAndSharableFieldsAreRead() throws Exception {
		ColumnInfo[] columns = new ConfigJsonFieldsData(new JSONArray(
				"[{\"name\":\"title\",\"type\":\"text_label\"},{\"name\":\"when\",\"type\":\"text_datetime\"}]"))
				.getColumnInfoArr();
		assertEquals(2, columns.length);
		assertEquals("when", columns[1].mName);
		// The text_datetime field becomes a TEXT column here, like text_label; null input gives a
		// null array.
		assertEquals("TEXT", columns[1].mType);
		assertNull(new ConfigJsonFieldsData(null).getColumnInfoArr());

		// Both elements get slots, and the slot of the string element is null.
		assertEquals(2, new ConfigJsonSharableFieldsData(new JSONArray("[{}, \"x\"]")).mSharableFieldDataArr.length);
		assertNull(new ConfigJsonSharableFieldsData(new JSONArray("[\"x\"]")).mSharableFieldDataArr[0]);
	}

	@Test
	public void gestureClickPageIdGetsThePagePrefix() throws Exception {
		// A click page id gets the page_ prefix. A click without one gives an empty id, and no
		// click at all leaves it null.
		assertEquals("page_12", new ConfigJsonGestureData(new JSONObject("{\"click\":{\"page_id\":\"12\"}}"), false).mPageId);
		assertEquals("", new ConfigJsonGestureData(new JSONObject("{\"click\":{}}"), false).mPageId);
		assertNull(new ConfigJsonGestureData(new JSONObject("{}"), false).mPageId);
	}

	@Test
	public void serverResponseAndAppLock() throws Exception {
		ServerResponseJsonData ok = new ServerResponseJsonData("{\"MESSAGE\":\"m\",\"GUID\":\"g1\",\"STATUS\":\"Success\"}");
		assertEquals("g1", ok.mGuid);
		assertTrue(ok.isStatusSuccess());
		// Text that is not JSON leaves the fields null and the status unsuccessful.
		ServerResponseJsonData bad = new ServerResponseJsonData("not json");
		assertNull(bad.mMessage);
		assertFalse(bad.isStatusSuccess());
		// The status comparison is case-sensitive, so lowercase success does not count.
		assertFalse(new ServerResponseJsonData(new JSONObject("{\"STATUS\":\"success\"}")).isStatusSuccess());

		ConfigJsonAppLockData lock = new ConfigJsonAppLockData(
				new JSONObject("{\"isEnabled\":true,\"isFirstTimeOnly\":true,\"timeout\":30}"));
		assertTrue(lock.isEnabled);
		assertTrue(lock.isFirstTimeOnly);
		assertEquals(30, lock.timeout);
		// A null lock object leaves the lock disabled.
		assertFalse(new ConfigJsonAppLockData(null).isEnabled);
	}

	@Test
	public void restCalendarAndSharableConfigs() throws Exception {
		ConfigRESTAddToCalendar calendar = new ConfigRESTAddToCalendar(new JSONObject(
				"{\"title\":\"$.name\",\"datestart\":\"$.start\",\"timeend\":\"$.end\"}"), false);
		assertEquals("$.name", calendar.config.mTitle);
		assertEquals("$.start", calendar.config.mDateStart);
		// A key that is absent, such as dateend here, reads as an empty string, and a null object
		// leaves config null.
		assertEquals("", calendar.config.mDateEnd);
		assertNull(new ConfigRESTAddToCalendar(null, false).config);

		ConfigRESTSharableFields sharable = new ConfigRESTSharableFields(new JSONObject(
				"{\"title\":\"$.t\",\"link\":\"$.url\"}"), false);
		assertEquals("$.url", sharable.config.mLink);
		// The absent image key likewise reads as an empty string.
		assertEquals("", sharable.config.mImage);
	}
}
