package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonCellforceData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Runs Cellforce for the app: at start the device registers (or updates its registration), and
 * once registered the beacon and fence lists are fetched, then every hour.
 */
public class CellforceManager
{
	private static CellforceManager sInstance;

	private CellforceReqRegister mReqRegister;
	private CellforceReqTargets  mReqTargets;

	private CellforceManager(Context context, ConfigJsonCellforceData data)
	{
		// the URLs are paths that each post puts behind the back office setting
		mReqRegister = new CellforceReqRegister(context, data.mApiKey, data.mRegisterUrl, data.mSendPostLimit, data.mSendInterval);
		mReqTargets  = new CellforceReqTargets(context, data.mApiKey, data.mTargetsUrl, data.mSendPostLimit, data.mSendInterval);
	}

	/**
	 * Starts Cellforce with the app config's Cellforce settings and sends the register post; the
	 * target requests of an earlier start stop.
	 */
	public static void start(Context context)
	{
		DebugLog.method(5);
		if (sInstance != null)
		{
			sInstance.mReqTargets.stopRequestTargetLists();
		}
		sInstance = new CellforceManager(context, SmartApplication.sAppCredentials.getCellforceConfigData());
		sInstance.mReqRegister.sendCellforcePost();
	}

	/**
	 * The running manager, or null before start.
	 */
	public static CellforceManager getInstance()
	{
		return sInstance;
	}

	/**
	 * The device is registered: fetches the target lists now and then every hour.
	 */
	public void onDeviceRegistered()
	{
		mReqTargets.startRequestTargetLists();
	}
}
