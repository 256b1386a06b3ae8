package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;

/**
 * A button whose value is picked, shown by a placeholder text until there is one.
 */
public class PickerButtonComponent extends ButtonComponent {

	public PickerButtonComponent(Context pContext, String pDataType) {
		super(pContext, pDataType);
	}

	public PickerButtonComponent(Context pContext, String pDataType, String pMboid, int pX, int pY) {
		super(pContext, pDataType, pMboid, pX, pY);
	}

	public PickerButtonComponent(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}

	public PickerButtonComponent(Context pContext, AttributeSet pAttributeSet, int pDefStyle) {
		super(pContext, pAttributeSet, pDefStyle);
	}

	/**
	 * Shows the config's placeholder in the text view (the component's own when null).
	 */
	protected void setupPlaceHolderText(ConfigJsonBaseData pConfigData, TextView pTextView) {
		mPlaceholderText = pConfigData.mPlaceholderText;
		if (pTextView != null) {
			pTextView.setText(mPlaceholderText);
		} else {
			setComponentText(mPlaceholderText);
		}
	}
}
