/*
 * A button that shows either a picked value or a placeholder. A String given to
 * updateComponentData is looked up in the "options" metadata dropdown, recorded as
 * "selectedOptionId" and shown as its label. Config data sets the text and the placeholder.
 * setTheme stores the placeholder colour that setupPlaceHolderText uses, so the theme must arrive
 * before the config data for that colour to apply. dataReady treats text equal to the placeholder
 * as no selection.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class MaterialPickerButtonComponent extends ButtonComponent  {

    /**
     * Holds the last placeholder after newline conversion. dataReady compares mDisplayText against
     * it.
     */
    private String mPlaceHolderText;
    /**
     * A value of 0 is treated as no placeholder colour. With 0, the placeholder text is stored but
     * not shown by setupPlaceHolderText.
     */
    private int mPlaceHolderTextColor;


    public MaterialPickerButtonComponent (Context context, String mcdType) {
        super (context, mcdType);
    }

    public MaterialPickerButtonComponent (Context context, String mcdType, String mboid, int x, int y) {
        super (context, mcdType, mboid, x, y);
    }

    public MaterialPickerButtonComponent (Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MaterialPickerButtonComponent (Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }


    @Override
    protected void updateComponentData (Object data) {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "updateComponentData()", data, "---");

        String content = "";

        if (data instanceof String) {
            String selectedOption = (String) data;

            Object optionsInfo = getMetaDataObject ("options");

            if (optionsInfo instanceof ConfigRESTDropdown) {
                ConfigRESTDropdownOption[] options = ((ConfigRESTDropdown) optionsInfo).options;
                if (options != null) {
                    int size = options.length;

                    ConfigRESTDropdownOption option;

                    for (int i = 0; i < size; i++) {
                        option = options[i];

                        // The match ignores case and the first match wins. For example, "ny"
                        // against an option with value "NY" and label "New York" stores "ny" as
                        // the id and passes on "New York". With no match, the id is not updated
                        // and the raw value is passed on. An empty selection never matches.
                        if (!TextUtils.isEmpty (selectedOption) && selectedOption.equalsIgnoreCase (option.value)) {
                            setMetaData ("selectedOptionId", selectedOption);
                            selectedOption = option.label;
                            break;
                        }
                    }
                }
            }
            else {
                setMetaData ("selectedOptionId", selectedOption);
            }

            // The label, or the raw value, goes to translateDataFormat, and the method returns
            // early so the colour and text reset below are skipped.
            translateDataFormat (selectedOption);
            return;
        }
        else if(data instanceof ConfigJsonBaseData) {

            ConfigJsonBaseData baseData = (ConfigJsonBaseData)data;
            content = getTextFromConfig (baseData);
            setupPlaceHolderText (baseData);

            // If a placeholder colour other than 0 or black was applied, the placeholder is left
            // showing. Otherwise the config text below replaces it in the normal colour.
            if(mPlaceHolderTextColor != 0 && mPlaceHolderTextColor != Color.BLACK)
                return;
        }

        setTextColor(mTextColor);
        setComponentText(content);
    }

    @Override
    public void setTheme(Object data) {
        super.setTheme(data);

        if (data instanceof ConfigJsonThemeData) {
            ConfigJsonThemeData theme = (ConfigJsonThemeData)data;
            // This only affects placeholders set up after this call.
            mPlaceHolderTextColor = ColorUtils.parseMCDColor(theme.colorPlaceholderText);
        }
    }

    @Override
    public void setComponentText (String text) {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "setComponentText()", text, "---");

        setTextColor(mTextColor);

        super.setComponentText (text);
    }

    @Override
    public String getComponentText () {
        // This returns the shown string, which may be the placeholder.
        return mDisplayText;
    }

    @Override
    public ConfigJsonDateRangeData getDateRange () {
        return mDateRange;
    }

    @Override
    public void clear () {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "clear()", "---");

        // Blanking mDisplayText makes dataReady fail for a required picker until a new value is
        // set.
        mDisplayText = "";
        setText ("");
    }

    @Override
    public boolean dataReady() {
        if (DebugLog.isInDebugMode())
            DebugLog.v (7, "dataReady()");

        // mDisplayText must be non-null here. For example, with a required picker, placeholder
        // "Select" and shown text "Select", the result is false.
        boolean showsPlaceholder = mDisplayText.equals (mPlaceHolderText);

        return !(mRequired && (TextUtils.isEmpty (getComponentText ()) || showsPlaceholder));
    }

    protected void setupPlaceHolderText (ConfigJsonBaseData configData) {
        String placeHolderText;

        if (configData != null) {
            placeHolderText = configData.mPlaceholderText;

            if (!TextUtils.isEmpty (placeHolderText)) {
                // Each newline character becomes "\r\n", and mPlaceHolderText stores the converted
                // form so the comparison in dataReady still matches.
                mDisplayText = placeHolderText.replaceAll ("\\n", "\r\n");
            }
            else {
                mDisplayText = "";
            }

            mPlaceHolderText = mDisplayText;

            // setComponentText applies the normal colour first, so the placeholder colour is set
            // after it.
            if(mPlaceHolderTextColor != 0) {
                // setComponentText applies the normal text colour, so the placeholder colour follows it.
                setComponentText(mDisplayText);
                setTextColor(mPlaceHolderTextColor);
            }
        }


    }
}
