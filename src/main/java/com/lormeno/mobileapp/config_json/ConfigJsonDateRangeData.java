package com.lormeno.mobileapp.config_json;

///
/// The dates a date picker view offers. No view config sets a range yet, so a picker's range is
/// null.
///
public class ConfigJsonDateRangeData {
}
