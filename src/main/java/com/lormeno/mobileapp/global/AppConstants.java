package com.lormeno.mobileapp.global;

/**
 * App-wide values set at start.
 */
public class AppConstants {
    /** The screen width in pixels that a module may use, set by SmartApplication. */
    public static int USABLE_WIDTH;
    /** The screen height in pixels that a module may use, set by SmartApplication. */
    public static int USABLE_HEIGHT;
    /** The width and height in pixels a picture is decoded to at least for a medium-sized view. */
    public static int imageMediumSize = 512;
}
