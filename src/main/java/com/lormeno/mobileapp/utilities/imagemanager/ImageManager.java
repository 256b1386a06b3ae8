package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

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

	/**
	 * Asks the camera for a photo, written to a new file in the app's pictures folder whose Uri
	 * sOutputFileUri keeps; the answer comes to the fragment's onActivityResult with requestCode.
	 */
	public static void takePicture(Fragment fragment, int requestCode) {
		Context context = fragment.getActivity();
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_" + System.currentTimeMillis() + ".jpg");
		sOutputFileUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// the camera app writes the file through the app's file provider
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		fragment.startActivityForResult(intent, requestCode);
	}
}
