package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers.
 */
public class ImageUtils {

    /**
     * The file path of a picture's URI: the path of a file URI or a bare path; for a content URI,
     * such as a gallery pick, the path of a copy in the app's cache folder, so that the picked
     * original is never changed or deleted. Null when the picture cannot be read.
     */
    public static String convertMediaUriToPath(Context context, Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return (uri != null) ? uri.getPath() : null;
        }
        File copy = new File(context.getCacheDir(), "picked_image.jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(copy);
            try {
                CacheUtilities.copyStream(in, out);
            } finally {
                in.close();
                out.close();
            }
            return copy.getPath();
        } catch (IOException | SecurityException e) {
            DebugLog.ex(e);
            return null;
        }
    }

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
