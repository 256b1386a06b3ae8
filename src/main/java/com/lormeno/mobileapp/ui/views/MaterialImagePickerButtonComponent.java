/*
 * Shows a picked image as the button's background in place of text. A String given to
 * updateComponentData becomes the background URL, is kept as "selectedImageUri" metadata, and is
 * fetched asynchronously by setupImage. Config data only sets up the placeholder text. clear drops
 * the background and URL before the parent clears the text, and dataReady checks the image URI
 * rather than the text.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

public class MaterialImagePickerButtonComponent extends MaterialPickerButtonComponent {

    public MaterialImagePickerButtonComponent (Context context, String mcdType) {
        super(context, mcdType);
    }

    public MaterialImagePickerButtonComponent (Context context, String mcdType, String mboid, int x, int y) {
        super(context, mcdType, mboid, x, y);
    }

    public MaterialImagePickerButtonComponent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MaterialImagePickerButtonComponent(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }


    @Override
    public void setImageUri (String imageUri) {
        super.setImageUri (imageUri);

        // This loads whatever mImageBackgroundUrl holds after the parent call, not the argument
        // itself.
        setupImage (mImageBackgroundUrl);
    }

    protected void setupImage (String imageUrl) {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "setupImage()", imageUrl, "---");

        if (!TextUtils.isEmpty (imageUrl)) {
            // A fresh view is made on each call and used only to fetch the image; on success its
            // drawable becomes the button background while the URL is still the field's, and on
            // error the old background stays.
            final NetworkImageView imageView = new NetworkImageView (mContext);

            imageView.loadImage (Uri.parse (imageUrl), new ImageManager.ImageLoadListener () {
                @Override
                public void onSuccess() {
                    // A load that finishes after the field was cleared or given another image is dropped.
                    if (imageUrl.equals (mImageBackgroundUrl))
                        setBackground (imageView.getDrawable ());
                }

                @Override
                public void onError() {

                }
            });
        }
        // Text is cleared on every call, even for an empty URL, so a placeholder set earlier by
        // setupPlaceHolderText is removed.
        setText (null);
    }

    @Override
    protected void updateComponentData (Object data) {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "updateComponentData()", data, "---");

        if (data instanceof String) {
            // The field is set before setupImage so that the success callback's equals check
            // matches this URL.
            mImageBackgroundUrl = (String) data;
            setMetaData ("selectedImageUri", mImageBackgroundUrl);
            setupImage (mImageBackgroundUrl);
        }
        else if(data instanceof ConfigJsonBaseData) {
            setupPlaceHolderText ((ConfigJsonBaseData) data);
        }

    }

    @Override
    public void clear () {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "clear()", "---");

        // The URL is nulled here, so a load still pending fails its equals check and cannot put
        // the old image back.
        setBackground (null);
        mImageBackgroundUrl = null;

        super.clear ();
    }

    @Override
    public boolean dataReady() {
        // An optional picker is always ready. A required one needs a non-empty image URI, whatever
        // text is shown.
        return !mRequired || !TextUtils.isEmpty (getImageUri ());
    }
}
