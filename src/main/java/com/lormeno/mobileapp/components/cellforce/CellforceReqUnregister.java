package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;

/**
 * Unregister request: posts the base params with the action "remove", and on success marks the
 * device as not registered. It keeps the Cellforce prefs for its subclasses.
 */
public class CellforceReqUnregister extends CellforceReqBase
{
// members
	protected CellforcePrefs mCellforcePrefs;

// constructor
	public CellforceReqUnregister(Context context, String apiKey, String cellforceURL, int sendPostLimit, int sendInterval)
	{
		super(context, apiKey, cellforceURL, sendPostLimit, sendInterval);

		mCellforcePrefs = new CellforcePrefs(context);
	}

// methods
	@Override
	protected boolean constructHttpParams()
	{
		boolean constructHttp = super.constructHttpParams();
		if (constructHttp)
		{
			mHttpParams.put(CellforceUnregisterParams.ACTION, "remove");
		}
		return constructHttp;
	}

	/**
	 * A successful post is remembered: a removal clears the registration, any other post keeps
	 * the params it sent for the next change check.
	 */
	@Override
	protected void handleCellforceResponse(CellforceResponse response)
	{
		super.handleCellforceResponse(response);

		if (response != null && "success".equals(response.mStatus))
		{
			if ("remove".equals(mCurPostAction))
			{
				mCellforcePrefs.putDeviceRegistered(false);
				mCellforcePrefs.putSentParams(null);
			}
			else
			{
				mCellforcePrefs.putSentParams(mHttpParams);
			}
		}
	}

//
// DTOs
//
	protected static class CellforceUnregisterParams extends CellforceBaseParams
	{
		public static final String ACTION = "action";
	}
}
