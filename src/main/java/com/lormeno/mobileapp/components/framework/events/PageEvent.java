package com.lormeno.mobileapp.components.framework.events;

import android.content.ContentValues;

import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;

/**
 * Tells the page host what a component asks: GOTO (open a page), DISMISS (close the page),
 * STARTED (the component is shown and listens) or REFUSED (a 401 refused its call: it loads again
 * when it next starts, after the login).
 */
public class PageEvent {
    public static final int GOTO = 0;
    public static final int DISMISS = 1;
    public static final int STARTED = 2;
    public static final int REFUSED = 3;

    public final String senderId;
    public final int type;
    public final PageEventData data;

    public PageEvent(String senderId, int type, PageEventData data) {
        this.senderId = senderId;
        this.type = type;
        this.data = data;
    }

    /**
     * The component that asks, and for GOTO the page to open with what it is handed; for
     * DISMISS whether the page took input, which the pages below then load again.
     */
    public static class PageEventData {
        public final String componentId;
        public String pageId;
        public ContentValues contentValues;
        public ConfigRESTRequestUrlArgs urlArgs;
        public boolean bInputPage;

        public PageEventData(String componentId) {
            this.componentId = componentId;
        }
    }
}
