package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Pictures the app takes and loads.
 */
public class ImageManager {

	/** The file the camera is asked to write the picture to; null when none is pending. */
	public static Uri sOutputFileUri;

	/**
	 * Hears whether an image has loaded.
	 */
	public interface ImageLoadListener {
		void onSuccess();

		void onError();
	}

	/**
	 * Decodes the picture file at a power-of-two scale that keeps it at least reqWidth by
	 * reqHeight; null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(Context context, String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0
				&& options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
