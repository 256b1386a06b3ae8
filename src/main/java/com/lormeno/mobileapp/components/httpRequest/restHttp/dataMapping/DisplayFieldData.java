package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

/**
 * The value a view's REST mapping resolved to, with the mapping and the json path it used.
 */
public class DisplayFieldData {
    public final String mName;
    public final String mJsonPath;
    public final String mValue;

    public DisplayFieldData(String name, String jsonPath, String value) {
        mName = name;
        mJsonPath = jsonPath;
        mValue = value;
    }
}
