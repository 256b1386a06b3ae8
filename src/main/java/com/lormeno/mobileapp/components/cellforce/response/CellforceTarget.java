/*
 * Parsed by CellforceTargetList, whose isValidTarget matches ids against mId.
 */
package com.lormeno.mobileapp.components.cellforce.response;

import org.json.JSONObject;

/**
 * One beacon or fence: {"id": .., "name": ..}.
 */
public class CellforceTarget
{
	public String mId;
	public String mName;

	public CellforceTarget(JSONObject json)
	{
		// A missing key reads as "" rather than null, so mId and mName are never null.
		mId   = json.optString("id");
		mName = json.optString("name");
	}
}
