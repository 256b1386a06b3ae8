/*
 * Holds the MESSAGE, GUID and STATUS strings of a server response, read from JSON text or from an
 * already parsed object, and tells whether the status marks success.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseJsonData {
	private static final String TAG = "ServerResponseJsonData";

	public static final class ServerResponseJsonDataNames {
		public static final String MESSAGE = "MESSAGE";
		public static final String GUID = "GUID";
		public static final String STATUS = "STATUS";
	}

	public static final class ServerResponseStatusValues {
		public static final String Success = "Success";
		public static final String Failure = "Failure";
	}

	public String mMessage;
	public String mGuid;
	public String mStatus;

	/**
	 * If the text is not valid JSON the exception is swallowed and all three fields stay null; a
	 * key absent from valid JSON gives an empty string instead.
	 */
	public ServerResponseJsonData(String szJson) {
		mMessage = null;
		mGuid = null;
		mStatus = null;

		try {
			JSONObject json = new JSONObject(szJson);

			mMessage = json.optString(ServerResponseJsonDataNames.MESSAGE);
			mGuid = json.optString(ServerResponseJsonDataNames.GUID);
			mStatus = json.optString(ServerResponseJsonDataNames.STATUS);
		} catch (JSONException e) {}
	}

	/**
	 * The object must be non-null, since optString is called on it directly.
	 */
	public ServerResponseJsonData(JSONObject jobj) {
		mMessage = null;
		mGuid = null;
		mStatus = null;

		mMessage = jobj.optString(ServerResponseJsonDataNames.MESSAGE);
		mGuid = jobj.optString(ServerResponseJsonDataNames.GUID);
		mStatus = jobj.optString(ServerResponseJsonDataNames.STATUS);
	}

	/**
	 * The comparison is exact and case-sensitive, so "success" or a null status gives false.
	 */
	public boolean isStatusSuccess() {
		return (ServerResponseStatusValues.Success.equals(mStatus));
	}

	public void logData() {
		String logMsg;

		logMsg = String.format("logData: %s : %s",
				ServerResponseJsonDataNames.MESSAGE, mMessage);

		logMsg = String.format("logData: %s : %s",
				ServerResponseJsonDataNames.GUID, mGuid);

		logMsg = String.format("logData: %s : %s",
				ServerResponseJsonDataNames.STATUS, mStatus);
	}
}
