package com.lormeno.mobileapp.components.httpRequest.restHttp;

import android.content.ContentValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for REST calls.
 */
public class RESTHttpUtils {
    private static final Pattern URL_ARG = Pattern.compile("\\{([^{}]+)\\}");

    /**
     * Fills each "{name}" of the URL template with the URL-encoded value of name in values, ex:
     * "/rest/notes/{id}" gives "/rest/notes/7". Returns null when a name has no value.
     */
    public static String generateRequestURL(String urlTemplate, ContentValues values) {
        Matcher matcher = URL_ARG.matcher(urlTemplate);
        StringBuffer url = new StringBuffer();
        while (matcher.find()) {
            String value = (values != null) ? values.getAsString(matcher.group(1)) : null;
            if (value == null) {
                return null;
            }
            try {
                matcher.appendReplacement(url, Matcher.quoteReplacement(URLEncoder.encode(value, "UTF-8").replace("+", "%20")));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        matcher.appendTail(url);
        return url.toString();
    }
}
