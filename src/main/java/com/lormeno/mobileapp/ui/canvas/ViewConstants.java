package com.lormeno.mobileapp.ui.canvas;

/**
 * Names shared by the views of a module's screens.
 */
public class ViewConstants {

    /**
     * The types of a module's data fields.
     */
    public enum FieldType {
        text_label,
        url_web,
        url_audio,
        url_video,
        text_address,
        text_phone,
        text_email,
        text_memo,
        text_html,
        img_icon,
        img_thumbnail,
        img_full,
        text_datetime,
    }
}
