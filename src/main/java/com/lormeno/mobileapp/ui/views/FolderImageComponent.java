package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Translate the image identifier and replace with an image url
 */
public class FolderImageComponent extends ImageComponent {

	/**
	 * Only the latest translation is kept; starting a new one cancels the previous one.
	 */
	private TranslateImageTask mTranslateImageTask;

	/**
	 * Translate an image classification identifier into an image url in the background.
	 */
	protected void translateImageClassifications(String pImageClassification) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "translateImageClassifications()", pImageClassification, "---");
		}
		// cancel prior task if already running
		if (mTranslateImageTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so an older result cannot
			// overwrite a newer image.
			mTranslateImageTask.cancel(true);
		}
		mTranslateImageTask = new TranslateImageTask();
		// Argument order matters: doInBackground reads data type at index 0 and the image value at
		// index 1.
		mTranslateImageTask.execute(mDataType, pImageClassification);
	}

	/**
	 * Constructor: Create a new FolderImageComponent instance.
	 *
	 * @param pContext  The current context.
	 * @param pDataType Data Type of the new view
	 */
	public FolderImageComponent(Context pContext, String pDataType) {
		super(pContext, pDataType);
	}

	/**
	 * Constructor.
	 *
	 * @param pContext    The current context.
	 * @param pAttributes Attributes.
	 */
	public FolderImageComponent(Context pContext, AttributeSet pAttributes) {
		super(pContext, pAttributes);
	}

	/**
	 * Constructor.
	 *
	 * @param pContext    The current context.
	 * @param pAttributes Attributes.
	 * @param pDefStyle   Default style.
	 */
	public FolderImageComponent(Context pContext, AttributeSet pAttributes, int pDefStyle) {
		super(pContext, pAttributes, pDefStyle);
	}

	/**
	 * Constructor: Create a new view instance.
	 *
	 * @param pContext      The current context.
	 * @param pDataType     Data Type of the new view.
	 * @param pMboid        A mobile object id.
	 */
	public FolderImageComponent(Context pContext, String pDataType, String pMboid, int pX, int pY) {
		super(pContext, pDataType, pMboid, pX, pY);
	}

	@Override
	protected void initializeComponent() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "initializeComponent()", "---");
		}
	}

	@Override
	protected void updateComponentData(Object pData) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", pData, "---");
		}
		if (pData instanceof String) {
			// check for translation to be made
			String folderImageData = (String) pData;
			if (!folderImageData.startsWith("http://") && !folderImageData.startsWith("https://")) {
				translateImageClassifications(folderImageData);
				return;
			}
		}
		// apply translated or default image data to image view
		super.updateComponentData(pData);
	}

	/**
	 * Translate values for an image with an image classification.
	 */
	private class TranslateImageTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... pArguments) {
			if (DebugLog.isInDebugMode()) {
				DebugLog.v("+++", "doInBackground()", pArguments, "---");
			}
			// Runs off the main thread and uses mMboid as it is when the task runs.
			return ComponentUtilities.translateImageClassifications(mContext, mMboid, pArguments[0], pArguments[1]);
		}

		@Override
		protected void onPostExecute(String pResult) {
			// Runs on the main thread and sets the image directly, without going back through
			// updateComponentData().
			mImageBackgroundUrl = pResult;
			setupImage(pResult);
		}
	}
}
