package com.lormeno.mobileapp.components.cellforce;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.TreeMap;

/**
 * Keeps the Cellforce state: whether the device is registered, the params of the last successful
 * register post and the cached beacon and fence lists (JSON text).
 */
public class CellforcePrefs
{
	private static final String PREFS_NAME = "CellforcePrefs";
	private static final String KEY_DEVICE_REGISTERED = "device_registered";
	private static final String KEY_SENT_PARAMS = "sent_params";
	private static final String KEY_BEACONS = "beacons";
	private static final String KEY_FENCES = "fences";

	private SharedPreferences mPrefs;

	public CellforcePrefs(Context context)
	{
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean getDeviceRegistered()
	{
		return mPrefs.getBoolean(KEY_DEVICE_REGISTERED, false);
	}

	public void putDeviceRegistered(boolean registered)
	{
		mPrefs.edit().putBoolean(KEY_DEVICE_REGISTERED, registered).apply();
	}

	/**
	 * True when params differ from those of the last successful post; the action is not compared.
	 */
	public boolean isParamsChanged(ContentValues params)
	{
		return !paramsText(params).equals(mPrefs.getString(KEY_SENT_PARAMS, null));
	}

	/**
	 * Remembers the params of a successful post; null forgets them.
	 */
	public void putSentParams(ContentValues params)
	{
		mPrefs.edit().putString(KEY_SENT_PARAMS, params == null ? null : paramsText(params)).apply();
	}

	/**
	 * The cached beacon list, "" before any.
	 */
	public String getBeaconsJsonString()
	{
		return mPrefs.getString(KEY_BEACONS, "");
	}

	/**
	 * The cached fence list, "" before any.
	 */
	public String getFencesJsonString()
	{
		return mPrefs.getString(KEY_FENCES, "");
	}

	public void putTargetsJsonStrings(String beacons, String fences)
	{
		mPrefs.edit().putString(KEY_BEACONS, beacons).putString(KEY_FENCES, fences).apply();
	}

	private static String paramsText(ContentValues params)
	{
		TreeMap<String, String> sorted = new TreeMap<>();
		for (String key : params.keySet())
		{
			if (!CellforceReqUnregister.CellforceUnregisterParams.ACTION.equals(key))
			{
				sorted.put(key, params.getAsString(key));
			}
		}
		return sorted.toString();
	}
}
