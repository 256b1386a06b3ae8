package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;

/**
 * A REST page component whose fields the user fills: its actions send the fields' values, and
 * a page it submits is dismissed (a POST also empties the fields).
 */
public class InputComponent extends DetailComponent {

    @Override
    protected boolean isInputComponent() {
        return true;
    }

    /**
     * The fields' values, under their columns.
     */
    @Override
    public ContentValues getContentValues() {
        return (mCanvasView != null) ? mCanvasView.getContentValues() : null;
    }
}
