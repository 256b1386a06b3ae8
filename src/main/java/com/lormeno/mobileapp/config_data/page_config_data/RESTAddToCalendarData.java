package com.lormeno.mobileapp.config_data.page_config_data;

/**
 * The json paths of an event's title, dates and times, for adding it to the calendar.
 */
public class RESTAddToCalendarData extends RESTSharableFieldsBase {
	public String mDateEnd;
	public String mDateStart;
	public String mTimeEnd;
	public String mTimeStart;
}
