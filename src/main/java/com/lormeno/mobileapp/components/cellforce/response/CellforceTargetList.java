package com.lormeno.mobileapp.components.cellforce.response;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of beacons or of fences, read from its JSON array text.
 */
public class CellforceTargetList
{
	public ArrayList<CellforceTarget> mTargetList = new ArrayList<>();

	/**
	 * Empty for empty or invalid JSON; entries that are not objects are skipped.
	 */
	public CellforceTargetList(String name, String json)
	{
		if (AppUtility.isValidString(json))
		{
			try
			{
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject target = array.optJSONObject(i);
					if (target != null)
					{
						mTargetList.add(new CellforceTarget(target));
					}
				}
			}
			catch (JSONException error)
			{
				DebugLog.e(name, error);
			}
		}
		DebugLog.d(name, "count=" + mTargetList.size());
	}

	/**
	 * True when a target of the list has that id.
	 */
	public boolean isValidTarget(String id)
	{
		for (CellforceTarget target : mTargetList)
		{
			if (id.equals(target.mId))
			{
				return true;
			}
		}
		return false;
	}
}
