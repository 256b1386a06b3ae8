package com.lormeno.mobileapp.components;

import org.json.JSONObject;

/**
 * A search or refinement keyword of a module, which takes part in queries while active.
 */
public class KeywordProperty {
    public static final String KEYWORD = "keyword";
    public static final String ACTIVE = "active";

    public String mKeyword;
    public boolean mActive;

    /**
     * A missing "active" counts as active.
     */
    public KeywordProperty(JSONObject json) {
        mKeyword = json.optString(KEYWORD);
        mActive = json.optBoolean(ACTIVE, true);
    }
}
