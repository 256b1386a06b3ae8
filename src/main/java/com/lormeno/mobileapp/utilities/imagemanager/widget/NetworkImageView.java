package com.lormeno.mobileapp.utilities.imagemanager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An image view that loads its picture off the main thread from an http(s) URL, a content or
 * file URI, or a path: a back office path when given as text, else a file path.
 */
public class NetworkImageView extends ImageView {

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the picture at the URL or path.
	 */
	public void loadImage(String url) {
		loadImage(url, 0, null);
	}

	/**
	 * Loads the picture at the URL or back office path (put behind the back office setting), with
	 * corners rounded by cornerRadius pixels; the listener (may be null) hears the outcome. An empty
	 * URL loads nothing.
	 */
	public void loadImage(String url, final int cornerRadius, ImageManager.ImageLoadListener listener) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (cornerRadius > 0) {
			setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
				}
			});
			setClipToOutline(true);
		}
		new LoadImageTask(listener).execute(Uri.parse(AppConfigUtility.getServerUrl(getContext(), url)));
	}

	/**
	 * Loads the picture of the URI; the listener (may be null) hears the outcome.
	 */
	public void loadImage(Uri uri, ImageManager.ImageLoadListener listener) {
		new LoadImageTask(listener).execute(uri);
	}

	/**
	 * Fits the picture to the view: "resize_crop_center" fills and crops, "resize_fit_center"
	 * shows it whole, anything else stretches it to the bounds.
	 */
	public void resizeImage(String imageCrop) {
		if ("resize_crop_center".equals(imageCrop)) {
			setScaleType(ScaleType.CENTER_CROP);
		} else if ("resize_fit_center".equals(imageCrop)) {
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			setScaleType(ScaleType.FIT_XY);
		}
	}

	private class LoadImageTask extends AsyncTask<Uri, Void, Bitmap> {
		private final ImageManager.ImageLoadListener mListener;

		LoadImageTask(ImageManager.ImageLoadListener listener) {
			mListener = listener;
		}

		@Override
		protected Bitmap doInBackground(Uri... uris) {
			Uri uri = uris[0];
			String scheme = uri.getScheme();
			try {
				if ("http".equals(scheme) || "https".equals(scheme)) {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
					try (InputStream in = conn.getInputStream()) {
						return BitmapFactory.decodeStream(in);
					} finally {
						conn.disconnect();
					}
				}
				if (scheme == null) {
					return BitmapFactory.decodeFile(uri.getPath());
				}
				try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
					return BitmapFactory.decodeStream(in);
				}
			} catch (Exception e) {
				DebugLog.ex(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
			if (mListener != null) {
				if (bitmap != null) {
					mListener.onSuccess();
				} else {
					mListener.onError();
				}
			}
		}
	}
}
