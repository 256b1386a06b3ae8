package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.view.View;

/**
 * One screen's fields, laid out by CanvasViewFactory.
 */
public interface CanvasViewInterface {
	/** False while a required field has no value. */
	boolean requiredFieldsReady();

	/** The values of the fields, under their columns. */
	ContentValues getContentValues();

	/** The layout that holds the fields. */
	View getCanvas();

	/** The view to show: the canvas, in a scroll view when the factory was asked for one. */
	View getView();

	/** Sends the clicks of the action buttons to the listener. */
	void setButtonListeners(View.OnClickListener listener);
}
