/*
 * Resolves a simple dotted path such as $.data.items[1].name against one JSONObject and returns
 * the value found, typed as the caller asks. Each read first runs initJsonPath, which trims and
 * checks the path, strips the $. prefix and splits the rest into mPathNodes. parseJsonPath then
 * walks those nodes from the root with JsonPathValue and leaves the end point in mJsonPathValue.
 * The path, node list and result are instance fields that every read overwrites, so one instance
 * holds only its latest query.
 */
package com.lormeno.mobileapp.components.httpRequest.jsonPath;

import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonPath {
	
	public static final String JSON_PATH_START = "$.";
	public static final String JSON_PATH_SPLIT = ".";

	
	/**
	 * After a valid read this holds the trimmed path without its $. prefix, e.g. data.items[1] for
	 * " $.data.items[1] ".
	 */
	private String mJsonPath;
	private JSONObject mJsonObject;
	private ArrayList<String> mPathNodes;
	private JsonPathValue mJsonPathValue;
	
	public JsonPath(JSONObject jsonObject) {
		mJsonObject = jsonObject;
	}
	
	public String getJsonPath() {
		return mJsonPath;
	}
	
	/**
	 * @param jsonPath String follows standard of JSON Path, just like $.path1.path2.path3...
	 * */
	public String readStringValue(String jsonPath) {
		String value = null;
		boolean validPath = initJsonPath(jsonPath);
		if (validPath) {
			parseJsonPath();
			if (mJsonPathValue != null) {
				value = mJsonPathValue.getStringValue();
			}
		}
		return value;
	}
	
	/**
	 * @param jsonPath String follows standard of JSON Path, just like $.path1.path2.path3...
	 * */
	public JSONObject readJsonObjectValue(String jsonPath) {
		JSONObject jsonObject = null;
		boolean validPath = initJsonPath(jsonPath);
		if (validPath) {
			parseJsonPath();
			if (mJsonPathValue != null) {
				jsonObject = mJsonPathValue.getJsonObjectValue();
			}
		}
		return jsonObject;
	}
	
	/**
	 * @param jsonPath String follows standard of JSON Path, just like $.path1.path2.path3...
	 * */
	public JSONArray readJsonArrayValue(String jsonPath) {
		JSONArray jsonArray = null;
		boolean validPath = initJsonPath(jsonPath);
		if (validPath) {
			parseJsonPath();
			if (mJsonPathValue != null) {
				jsonArray = mJsonPathValue.getJsonArrayValue();
			}
		}
		return jsonArray;
	}
	
	/**
	 * Example with {"data":{"items":["a","b"]}} and nodes data, items[1]: the root yields the data
	 * object, then items[1] yields the scalar "b", so readStringValue returns "b" and the other
	 * two read methods return null.
	 */
	private void parseJsonPath() {
		mJsonPathValue = null;
		JsonPathValue parentValue, currentValue;
		if (mPathNodes != null) {
			//the root is a json object...
			parentValue = new JsonPathValue(JsonPathValue.TYPE_JSON_OBJECT, mJsonObject);
			currentValue = null;
			for (String pathName : mPathNodes) {
				if (AppUtility.isValidString(pathName)) {
					currentValue = parentValue.parseJsonPathValue(pathName);
					if (currentValue != null) {
						parentValue = currentValue;
					}//end if (currentValue != null) ...
				}//end if (AppUtility.isValidString(pathName)) ...
			}//end for (String pathName : mPathNodes) ...
			mJsonPathValue = parentValue;
		}//end if (mPathNodes != null) ...

	}
	
	private boolean initJsonPath(String jsonPath) {
		final int start = JSON_PATH_START.length();
		
		// A null path throws NullPointerException here.
		mJsonPath = jsonPath.trim();
		boolean valid = isValidJsonPath(mJsonPath);
		if (valid) {
			mJsonPath = mJsonPath.substring(start);
			// One extra dot after the prefix is tolerated, so $..a reads the same as $.a.
			if (mJsonPath.startsWith(JSON_PATH_SPLIT)) {
				mJsonPath = mJsonPath.substring(1);
			}
			if (AppUtility.isValidString(mJsonPath)) {
				//to check how many path names which has been split...
				int count = splitJsonPathNodes();
				valid = count > 0;
			} else {
				//no valid path name!
				valid = false;
			}
		}
		return valid;
	}
	
	private boolean isValidJsonPath(String jsonPath) {
		boolean valid = AppUtility.isValidString(jsonPath);
		if (valid) {
			valid = jsonPath.startsWith(JSON_PATH_START) 
					&& jsonPath.contains(JSON_PATH_SPLIT);
		}
		return valid;
	}
	
	private int splitJsonPathNodes() {
		int nodesCount = 0;
		int fromIndex = 0;
		if (mPathNodes == null) {
			mPathNodes = new ArrayList<String>();
		} else {
			mPathNodes.clear();
		}
		int splitIndex = mJsonPath.indexOf(JSON_PATH_SPLIT, fromIndex);
		// Every dot splits, so a key that itself contains a dot cannot be addressed.
		while (splitIndex > 0) {
			mPathNodes.add(mJsonPath.substring(fromIndex, splitIndex));
			fromIndex = splitIndex + 1;
			splitIndex = mJsonPath.indexOf(JSON_PATH_SPLIT, fromIndex);
		}
		// The text after the last dot is always added, so a non-empty remainder gives at least one
		// node.
		mPathNodes.add(mJsonPath.substring(fromIndex));
		
		nodesCount = mPathNodes.size();
		
		return nodesCount;
	}
	
}
