/*
 * Wraps one value reached while walking a JSON path, tagged with a type code that says whether it
 * is a JSONObject, a JSONArray or any other value. parseJsonPathValue takes one path node and
 * returns the child. It relies on parseJsonObject and parseJsonArray, which pick the tag by trying
 * array, then object, then any value. The typed getters return null whenever the tag does not
 * match, which is how JsonPath rejects a path ending at the wrong kind of value.
 */
package com.lormeno.mobileapp.components.httpRequest.jsonPath;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonPathValue {
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_OBJECT = 1;
	public static final int TYPE_JSON_OBJECT = 2;
	public static final int TYPE_JSON_ARRAY = 3;
	
	private static final String[] JSON_ARRAY_SIGNS = new String[] {"[", "]"};
	
	private int type = TYPE_UNKNOWN;
	private Object value;
	
	public JsonPathValue(int type, Object object) {
		this.type = type;
		value = object;
	}
	
	public int getType() {
		return type;
	}
	
	public String getStringValue() {
		String stringValue = null;
		if (type == TYPE_OBJECT) {
			if (value instanceof String) {
				stringValue = (String) value;
			} else {
				// Non-string scalars go through string concatenation, e.g. 42 gives "42" and true
				// gives "true"; a JSON null, held as JSONObject.NULL, gives "null".
				stringValue = "" + value;
			}
		}
		return stringValue;
	}
	
	public JSONObject getJsonObjectValue() {
		JSONObject jsonObject = null;
		if (type == TYPE_JSON_OBJECT) {
			jsonObject = (JSONObject) value;
		}
		return jsonObject;
	}
	
	public JSONArray getJsonArrayValue() {
		JSONArray jsonArray = null;
		if (type == TYPE_JSON_ARRAY) {
			jsonArray = (JSONArray) value;
		}
		return jsonArray;
	}
	
	public JsonPathValue parseJsonPathValue(String pathName) {
		JsonPathValue jsonPathValue = null;
		
		switch (type) {
		// A scalar has no children, so it is returned unchanged for any further node.
		case TYPE_OBJECT:
			jsonPathValue = this;
			break;
		case TYPE_JSON_OBJECT:
			//the pathName is the name of JsonObject or JsonArray...
			boolean isArrayName = isJsonArrayName(pathName);
			// to check if it is the name of JsonArray...
			if (isArrayName) {
				String arrayName = getJsonArrayName(pathName);
				JSONArray jsonArray = ((JSONObject) value).optJSONArray(arrayName);
				if (jsonArray != null) {
					int index = getJsonArrayIndex(pathName);
					jsonPathValue = parseJsonArray(jsonArray, index);
				}
			} else {
				jsonPathValue = parseJsonObject((JSONObject) value, pathName);
			}
			
			break;
			
		case TYPE_JSON_ARRAY:
			//the pathName is the index of JsonArray or JsonObject...
			if (isJsonArrayName(pathName)) {
				int index = getJsonArrayIndex(pathName);
				jsonPathValue = parseJsonArray((JSONArray) value, index);
			} else {
				jsonPathValue = this;
			}
			break;

		default:
			break;
		}
		
		return jsonPathValue;
	}
	
	private JsonPathValue parseJsonPathValue(int index) {
		JsonPathValue jsonPathValue = null;
		
		switch (type) {
		case TYPE_OBJECT:
		case TYPE_JSON_OBJECT:
			jsonPathValue = this;
			break;
		case TYPE_JSON_ARRAY:
			jsonPathValue = parseJsonArray((JSONArray) value, index);
			break;

		default:
			break;
		}
		
		return jsonPathValue;
	}
	
	private JsonPathValue parseJsonObject(JSONObject jsonObject, String nodeName) {
		JsonPathValue jsonPathValue = null;
		// Typed lookups come first because opt also returns arrays and objects, which would then
		// be tagged as plain values; a missing key gives null.
		JSONArray jsonArray = jsonObject.optJSONArray(nodeName);
		if (jsonArray != null) {
			jsonPathValue = new JsonPathValue(TYPE_JSON_ARRAY, jsonArray);
		} else {
			JSONObject childObject = jsonObject.optJSONObject(nodeName);
			if (childObject != null) {
				jsonPathValue = new JsonPathValue(TYPE_JSON_OBJECT, childObject);
			} else {
				Object obj = jsonObject.opt(nodeName);
				if (obj != null) {
					jsonPathValue = new JsonPathValue(TYPE_OBJECT, obj);
				}
			}
		}
		return jsonPathValue;
	}
	
	private JsonPathValue parseJsonArray(JSONArray jsonArray, int index) {
		JsonPathValue jsonPathValue = null;
		JSONArray childArray = jsonArray.optJSONArray(index);
		if (childArray != null) {
			jsonPathValue = new JsonPathValue(TYPE_JSON_ARRAY, childArray);
		} else {
			JSONObject childObject = jsonArray.optJSONObject(index);
			if (childObject != null) {
				jsonPathValue = new JsonPathValue(TYPE_JSON_OBJECT, childObject);
			} else {
				// An index out of range makes opt return null, so the result is null.
				Object obj = jsonArray.opt(index);
				if (obj != null) {
					jsonPathValue = new JsonPathValue(TYPE_OBJECT, obj);
				}
			}
		}
		return jsonPathValue;
	}
	
	private boolean isJsonArrayName(String pathName) {
		return pathName.contains(JSON_ARRAY_SIGNS[0]) && pathName.contains(JSON_ARRAY_SIGNS[1]);
	}
	
	private String getJsonArrayName(String pathName) {
		String jsonArrayName = pathName;
		int index = jsonArrayName.indexOf(JSON_ARRAY_SIGNS[0]);
		jsonArrayName = jsonArrayName.substring(0, index);
		return jsonArrayName;
	}
	
	private int getJsonArrayIndex(String pathName) {
		int index = 0;
		int indexStart, indexEnd;
		index = pathName.indexOf(JSON_ARRAY_SIGNS[0]);
		indexStart = index + 1;
		
		index = pathName.indexOf(JSON_ARRAY_SIGNS[1]);
		indexEnd = index;
				
		// Example: items[12] has brackets at 5 and 8, so the text "12" parses to 12; non-numeric
		// text such as items[] or items[x] throws NumberFormatException, which nothing in this
		// class or JsonPath catches.
		index = Integer.parseInt(pathName.substring(indexStart, indexEnd));
		
		return index;
	}

}
