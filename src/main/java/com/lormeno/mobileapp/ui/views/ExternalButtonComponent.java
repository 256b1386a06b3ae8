package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Stays invisible until data with non-empty content arrives.
 */
public class ExternalButtonComponent extends ButtonComponent {

	/**
	 * Constructor.
	 *
	 * @param pContext The current context.
	 * @param pDataType A data type.
	 * @param pMboid     A mobile object id.
	 */
	public ExternalButtonComponent(Context pContext, String pDataType, String pMboid, int pX, int pY) {
		super(pContext, pDataType, pMboid, pX, pY);
	}

	/**
	 * Constructor.
	 *
	 * @param pContext The current context.
	 * @param pAttributeSet Attributes.
	 */
	public ExternalButtonComponent(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}

	/**
	 * Constructor.
	 *
	 * @param pContext The current context.
	 * @param pAttributeSet Attributes.
	 * @param pDefStyle Default style.
	 */
	public ExternalButtonComponent(Context pContext, AttributeSet pAttributeSet, int pDefStyle) {
		super(pContext, pAttributeSet, pDefStyle);
	}

	/**
	 * Constructor: Create a new ExternalButtonComponent instance with a Data Type.
	 *
	 * @param pDataType Data Type of the new view
	 */
	public ExternalButtonComponent(Context pContext, String pDataType) {
		super(pContext, pDataType);
	}

	/**
	 * Set up view properties and elements.
	 */
	@Override
	protected void initializeComponent() {
		super.initializeComponent();
		// Hidden from the start; updateComponentData() decides when it shows.
		setVisibility(INVISIBLE);
	}

	@Override
	protected void updateComponentData(Object pData) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", pData, "---");
		}

		// Starts true, so null or unrecognized data hides the button.
		boolean isEmpty = true;

		if (pData instanceof String) {
			mContentValue = (String) pData;
			isEmpty = TextUtils.isEmpty(mContentValue);
		} else if (pData instanceof ConfigJsonBaseData) {
			ConfigJsonBaseData configData = (ConfigJsonBaseData) pData;
			// Visibility follows mDisplayText only, not the text shown, which
			// getDisplayTextFromData() may fill from fallbacks. When it is empty, the earlier
			// mContentValue is kept.
			isEmpty = TextUtils.isEmpty(configData.mDisplayText);
			if (!isEmpty) {
				mContentValue = configData.mDisplayText;
			}
			setComponentText(getDisplayTextFromData(configData));
		}

		if (!isEmpty) {
			setVisibility(VISIBLE);
		} else {
			// INVISIBLE keeps the button's layout space, unlike GONE.
			setVisibility(INVISIBLE);
		}
	}
}
