package com.lormeno.mobileapp.components.framework.events;

import android.content.ContentValues;

/**
 * Tells REST page components what to do: 0 load, 1 reload from the first page, 2 dismiss the
 * page, 3 hand over the values, 4 delete, 5 submit, 6 reset.
 */
public class ComponentEvent {
    public final String senderId;
    public final int type;
    private final ComponentEventData mData;

    public ComponentEvent(String senderId, int type, ComponentEventData data) {
        this.senderId = senderId;
        this.type = type;
        mData = data;
    }

    public ComponentEventData getData() {
        return mData;
    }

    /**
     * The component an event is for (all when empty) and the values it carries.
     */
    public static class ComponentEventData {
        public final String componentId;
        public final ContentValues contentValues;
        /** The action a component is to take up, for type 3. */
        public Object object;

        public ComponentEventData(String componentId, ContentValues contentValues) {
            this.componentId = componentId;
            this.contentValues = contentValues;
        }
    }
}
