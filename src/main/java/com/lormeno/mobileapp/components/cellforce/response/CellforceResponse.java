package com.lormeno.mobileapp.components.cellforce.response;

import org.json.JSONObject;

/**
 * The answer to a Cellforce post: {"status": "success" or "failure", "errcode": .., "details": ..}
 * and, for a targets post, "targets": {"beacons": [..], "fences": [..]}.
 */
public class CellforceResponse
{
	public String     mStatus;
	public String     mDetails;
	public String     mErrCode;
	public JSONObject mTargetsJO;

	public CellforceResponse(JSONObject json)
	{
		mStatus    = json.optString("status");
		mDetails   = json.optString("details");
		mErrCode   = json.optString("errcode");
		mTargetsJO = json.optJSONObject("targets");
	}
}
