package com.lormeno.mobileapp.config_data.page_config_data;

/**
 * The json paths of the fields that are shared from an item.
 */
public class RESTSharableFieldsData extends RESTSharableFieldsBase {
	public String mCaption;
	public String mDescription;
	public String mImage;
	public String mLink;
}
