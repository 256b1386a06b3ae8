package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lormeno.mobileapp.global.AppConstants;

/**
 * Image helpers.
 */
public class ImageUtils {

    /**
     * Decodes the image resource scaled to the usable screen size. Returns null for a resource id
     * of 0 or less, or one that is not a bitmap.
     */
    public static Drawable resizeImage(Context context, int resId) {
        if (resId <= 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        if (AppConstants.USABLE_WIDTH > 0 && AppConstants.USABLE_HEIGHT > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT, true);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The width by height bitmap scaled, keeping its shape, to fit inside maxWidth by maxHeight.
     */
    public static Bitmap scaleImage(Bitmap bitmap, int maxWidth, int maxHeight, int width, int height) {
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }
}
