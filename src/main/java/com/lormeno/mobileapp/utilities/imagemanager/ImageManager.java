package com.lormeno.mobileapp.utilities.imagemanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
	 * Lets the user take a photo with the camera or choose a picture from the gallery; the camera
	 * is asked as by takePicture. The answer comes to the fragment's onActivityResult with
	 * requestCode, where getPickedImageUri reads it.
	 */
	public static void pickPicture(Fragment fragment, int requestCode, CharSequence title) {
		Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), title);
		sOutputFileUri = null;
		// the app declares the camera permission, so it may ask the camera app only while it holds it
		if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {newCameraIntent(fragment.getActivity())});
		}
		fragment.startActivityForResult(chooser, requestCode);
	}

	/**
	 * The picture that pickPicture's answer gives: the gallery's Uri, or null when the camera took
	 * it (sOutputFileUri then names its file) or there is none. sOutputFileUri is cleared unless
	 * it names the camera's photo.
	 */
	public static Uri getPickedImageUri(int resultCode, Intent data) {
		Uri picked = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
		if (picked != null || resultCode != Activity.RESULT_OK || sOutputFileUri == null
				|| new File(sOutputFileUri.getPath()).length() == 0) {
			sOutputFileUri = null;
		}
		return picked;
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
		fragment.startActivityForResult(newCameraIntent(fragment.getActivity()), requestCode);
	}

	/**
	 * The camera intent for a new file in the app's pictures folder, whose Uri sOutputFileUri
	 * keeps from now on.
	 */
	private static Intent newCameraIntent(Context context) {
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_" + System.currentTimeMillis() + ".jpg");
		sOutputFileUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// the camera app writes the file through the app's file provider
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}
}
