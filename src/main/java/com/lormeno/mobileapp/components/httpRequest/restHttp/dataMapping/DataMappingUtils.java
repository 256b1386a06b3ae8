package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

import com.lormeno.mobileapp.components.httpRequest.jsonPath.JsonPath;

/**
 * Helpers for mapping REST responses to fields.
 */
public class DataMappingUtils {

    /**
     * Drops a leading "$." from a json path, ex: "$.data.email" gives "data.email". Other text,
     * and null, is returned as it is.
     */
    public static String removeJsonPathPrefix(String jsonPath) {
        if ((jsonPath != null) && jsonPath.startsWith(JsonPath.JSON_PATH_START)) {
            return jsonPath.substring(JsonPath.JSON_PATH_START.length());
        }
        return jsonPath;
    }
}
