/*
 * Tests CTIConfigData built from JSON and from an XML pull parser. It also tests how
 * RESTSharableFieldsBase looks up a $. path among flattened ContentValues keys.
 */
package com.lormeno.mobileapp.config_data.page_config_data;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.util.Xml;

import com.lormeno.mobileapp.config_data.CTIConfigData;

import java.io.StringReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ConfigDataTest {

	@Test
	public void ctiItemFromJsonAndXml() throws Exception {
		CTIConfigData json = new CTIConfigData(new JSONObject("{\"classificationId\":\"c1\",\"itemId\":12.0}"), false);
		assertEquals("c1", json.mClassificationId);
		// A numeric item id of 12.0 is expected as 12, while the string 12.5 is kept as given.
		assertEquals("12", json.mCTIItemId);
		assertEquals("12.5", new CTIConfigData(new JSONObject("{\"itemId\":\"12.5\"}"), false).mCTIItemId);

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<cti classificationId=\" c2 \" itemId=\"9\"/>"));
		// nextTag moves the parser onto the cti element, whose attributes the constructor reads;
		// the padded classification id comes back trimmed.
		parser.nextTag();
		CTIConfigData xml = new CTIConfigData(parser);
		assertEquals("c2", xml.mClassificationId);
		assertEquals("mClassificationId=c2\nmCTIItemId=9\n\n", xml.toString());
	}

	@Test
	public void valueByJsonPathPrefersTheExactKey() {
		ContentValues row = new ContentValues();
		row.put("profile.data.email", "long@x");
		row.put("data.email", "exact@x");
		row.put("profile.name", "Ann");
		RESTSharableFieldsBase base = new RESTSharableFieldsBase(row);
		// $.data.email fits both the exact key data.email and the longer profile.data.email, and
		// the exact key wins. $.name is found through profile.name, and a path with no match gives
		// an empty string, not null.
		assertEquals("exact@x", base.getStringValueFromReadContentValues("$.data.email"));
		assertEquals("Ann", base.getStringValueFromReadContentValues("$.name"));
		assertEquals("", base.getStringValueFromReadContentValues("$.phone"));
	}
}
