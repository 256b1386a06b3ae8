/*
 * Checks that JsonPath reads values from a parsed JSON object and returns null for invalid paths.
 * It also checks that RESTHttpResponseFromJsonObject flattens a response into ContentValues and
 * resolves the restMapping paths of ConfigRESTView entries into display field values.
 */
package com.lormeno.mobileapp.components.httpRequest.jsonPath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonPathTest {
	private static final String RESPONSE =
			"{\"a\":{\"b\":\"deep\"},\"list\":[{\"name\":\"x\"},{\"name\":\"y\"}],\"tags\":[\"red\",\"blue\"],\"n\":4}";

	@Test
	public void readsPathsAndRejectsInvalidOnes() throws Exception {
		JsonPath path = new JsonPath(new JSONObject(RESPONSE));
		assertEquals("deep", path.readStringValue("$.a.b"));
		assertEquals("y", path.readStringValue("$.list[1].name"));
		// A number comes back in its string form.
		assertEquals("4", path.readStringValue("$.n"));
		assertEquals(2, path.readJsonArrayValue("$.tags").length());
		// Reading an object as a string, indexing past the end of an array, a bare $. and a path
		// without the $. root all give null.
		assertNull(path.readStringValue("$.a"));
		assertNull(path.readStringValue("$.list[5]"));
		assertNull(path.readJsonObjectValue("$."));
		assertNull(path.readStringValue("a.b"));
	}

	@Test
	public void responseIsFlattenedAndMappedToDisplayFields() throws Exception {
		ConfigRESTView[] views = {
				new ConfigRESTView(new JSONObject("{\"base\":{\"restMapping\":\"$.list[0].name\"}}"), false),
				new ConfigRESTView(new JSONObject("{\"base\":{\"restMapping\":\"$.tags\",\"delimiter\":\" / \"}}"), false),
				new ConfigRESTView(new JSONObject("{\"base\":{}}"), false),
		};
		RESTHttpResponseFromJsonObject response = new RESTHttpResponseFromJsonObject(new JSONObject(RESPONSE), views);

		// Top-level keys are stored flattened: numbers as text, objects and arrays as their JSON
		// text, and the whole response under RESPONSE_JSON_OBJ.
		assertEquals("4", response.getFieldsContentValues().getAsString("n"));
		assertEquals("{\"b\":\"deep\"}", response.getFieldsContentValues().getAsString("a"));
		assertEquals("[\"red\",\"blue\"]", response.getFieldsContentValues().getAsString("tags"));
		assertEquals(new JSONObject(RESPONSE).toString(),
				response.getFieldsContentValues().getAsString(RESTHttpResponseFromJsonObject.RESPONSE_JSON_OBJ));
		// A mapped path is resolved and also stored under the path minus its $. prefix. An array
		// is joined with the view's delimiter, and a path that no view maps gives null.
		assertEquals("x", response.getDisplayFieldData("$.list[0].name").mValue);
		assertEquals("x", response.getFieldsContentValues().getAsString("list[0].name"));
		assertEquals("red / blue", response.getDisplayFieldData("$.tags").mValue);
		assertNull(response.getDisplayFieldData("$.missing"));
	}

	@Test
	public void indexesIntoAnArrayInsideAnArray() throws Exception {
		JsonPath path = new JsonPath(new JSONObject("{\"grid\":[[\"a\",\"b\"],[\"c\",\"d\"]]}"));
		// An index applied to an array element is written as its own .[n] segment.
		assertEquals("c", path.readStringValue("$.grid[1].[0]"));
	}
}
