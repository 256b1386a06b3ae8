package com.lormeno.mobileapp.ui.utilities;

/**
 * Hears the web view of a view component. The field components show no web view, so they take a
 * listener and keep none.
 */
public interface WebViewListener {
}
