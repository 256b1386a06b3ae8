package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;

import org.json.JSONObject;

///
/// One action of a REST page component: a REST call ("REST", "SUBMIT", "DELETE"), or opening
/// ("GOTO") or closing ("DISMISS") a page.
///
public class ConfigRESTAction extends ConfigDataBaseCls {

	public static final class Names {
		public static final String type = "type";
		public static final String httpRequest = "httpRequest";
		public static final String pageId = "pageId";
		public static final String urlArgs = "urlArgs";
	}

	/** REST, SUBMIT, DELETE, GOTO or DISMISS. */
	public String actionType;
	/** The call a REST, SUBMIT or DELETE action sends; null when the config has none. */
	public ConfigRESTHttpRequest httpRequest;
	/** The page a GOTO action opens. */
	public String pageId;
	/** The URL arguments a GOTO action hands to the page it opens; null when the config has none. */
	public ConfigRESTRequestUrlArgs requestUrlArgs;

	public ConfigRESTAction(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		actionType = json.optString(Names.type);
		JSONObject request = json.optJSONObject(Names.httpRequest);
		httpRequest = (request != null) ? new ConfigRESTHttpRequest(request) : null;
		pageId = json.optString(Names.pageId);
		JSONObject urlArgs = json.optJSONObject(Names.urlArgs);
		requestUrlArgs = (urlArgs != null) ? new ConfigRESTRequestUrlArgs(urlArgs) : null;
	}

	/**
	 * A copy of action that sends its call to another URL, ex: the next page of a list.
	 */
	public ConfigRESTAction(ConfigRESTAction action, String requestUrl) {
		actionType = action.actionType;
		httpRequest = new ConfigRESTHttpRequest(action.httpRequest, requestUrl);
		pageId = action.pageId;
		requestUrlArgs = action.requestUrlArgs;
	}
}
