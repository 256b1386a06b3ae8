/*
 * Base for Cellforce HTTP POST requests. It builds a parameter map from the API key, application
 * id and device id, runs the POST on an AsyncTask, parses the reply into a CellforceResponse and
 * retries failures through a Handler. Control goes from sendCellforcePost to
 * executeCellforcePostTask, which calls the overridable constructHttpParams and starts the task
 * only when that returns true. The task's onPostExecute then calls the overridable
 * handleCellforceResponse on the main thread. Subclasses change what is sent by overriding
 * constructHttpParams and react to replies by overriding handleCellforceResponse.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CellforceReqBase
{
// members
	protected Context mContext;
	protected String       mCellforceURL;
	protected String       mCurPostAction;
	/**
	 * Counts consecutive failed posts. It is reset to zero on a success and compared with
	 * mSendPostLimit to decide whether to retry.
	 */
	protected int 			mSendCount;
	protected int 			mSendPostLimit;
	/**
	 * Delay between retries in seconds. Zero retries at once, and a negative value schedules no
	 * retry.
	 */
	protected int			mSendIntervalSec;

	/**
	 * These three fields are static, so every constructed instance of any subclass overwrites the
	 * values seen by all instances.
	 */
	protected static String mCellforceAppId;
	protected static String mCellforceDeviceId;
	protected static String mCellforceApiKey;
	/**
	 * Rebuilt by constructHttpParams before each post. The task reads it both for the request body
	 * and for setCurrentPost.
	 */
	protected ContentValues mHttpParams;

	private static final int HANDLER_MSG_SEND_POST = 0;
	
	protected AlertDialog mResponseDlg;
	
// constructor
	public CellforceReqBase(Context context, String apiKey, String cellforceURL, int sendPostLimit, int sendInterval)
	{
		mSendCount = 0;

		mContext = context;
		mCellforceApiKey = apiKey;
		mCellforceURL = cellforceURL;
		mSendPostLimit = sendPostLimit;
		mSendIntervalSec = sendInterval;
		
		// App id and device id are read from the application's credentials once, at construction
		// time, not at send time.
		mCellforceAppId = SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId;
		mCellforceDeviceId = SmartApplication.sAppCredentials.getMDG();
	}

// methods
	protected void showCellforceResponseDlg(CellforceResponse response)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true).setTitle("Response");

		String details = String.format("Post=%s\nApiKey=%s\nAppId=%s\nDeviceId=%s\nURL=%s" +
									   "\nStatus=%s\nDetails=%s\nErrCode=%s",
									   mCurPostAction, mCellforceApiKey, mCellforceAppId,
									   mCellforceDeviceId, mCellforceURL,
									   response.mStatus, response.mDetails, response.mErrCode);
		builder.setMessage(details);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
    	   public void onClick(DialogInterface dialog, int id)
    	   {
    		   dialog.dismiss();
    	   }
		});
		
		// Dismiss a dialog still shown from an earlier response, so only the latest one from this
		// instance stays on screen.
		if (mResponseDlg != null && mResponseDlg.isShowing())
		{
			mResponseDlg.dismiss();
		}
		mResponseDlg = builder.create();
		mResponseDlg.show();
	}

	/**
	 * A no-argument Handler is bound to the Looper of the thread that creates the instance. Retry
	 * messages land here and restart the whole post, which rebuilds the parameters.
	 */
	protected Handler mCellforceHandler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	    	if (msg.what == HANDLER_MSG_SEND_POST)
	    	{
	    		sendCellforcePost();
	    	}
	    }
	};
	
	protected void sendCellforcePost()
	{
		executeCellforcePostTask(mCellforceURL);
	}
    
	/**
	 * Returns false and leaves the previous mHttpParams untouched when the api key, app id or
	 * device id is not a valid string. The api key is checked here but is sent as a header, not as
	 * a parameter.
	 */
	protected boolean constructHttpParams()
	{
		boolean constructHttp = false;
		if (AppUtility.isValidString(mCellforceApiKey) && AppUtility.isValidString(mCellforceAppId) &&
			AppUtility.isValidString(mCellforceDeviceId))
		{
			mHttpParams = new ContentValues();
			
			mHttpParams.put(CellforceBaseParams.APPLICATIONID, mCellforceAppId);
			mHttpParams.put(CellforceBaseParams.DEVICEID,      mCellforceDeviceId);

			constructHttp = true;
		}
		DebugLog.d("URL=" + mCellforceURL, "constructHttp=" + constructHttp);

		return constructHttp;
	}

	/**
	 * A null response counts as a failure just like a non-success status.
	 */
	protected void handleCellforceResponse(CellforceResponse response)
	{
		if (response != null && "success".equals(response.mStatus))
		{
			DebugLog.d(mCurPostAction + " Post succeeded");
			mSendCount = 0;
		}
		else
		{
			mSendCount++;
			
			DebugLog.d(String.format(mCurPostAction + " Post failed: retry=%s of %s", mSendCount, mSendPostLimit));
			// Example: with limit 3 and interval 5, the first and second failures each schedule a
			// retry 5000 ms later. The third failure raises mSendCount to 3, which is not below 3,
			// so no further retry is scheduled.
			if (mSendCount < mSendPostLimit)
			{
				if (mSendIntervalSec == 0)
				{
					mCellforceHandler.sendEmptyMessage(HANDLER_MSG_SEND_POST);
				}
				else if (mSendIntervalSec > 0)
				{
					mCellforceHandler.sendEmptyMessageDelayed(HANDLER_MSG_SEND_POST, mSendIntervalSec * 1000L);
				}
			}
		}
	}
	
	/**
	 * Parameters are built before the task starts. When they are invalid nothing is sent,
	 * handleCellforceResponse is never called, and so no retry is scheduled.
	 */
	protected synchronized void executeCellforcePostTask(String postUrl)
	{
		boolean validHttpParams = constructHttpParams();
		DebugLog.d("URL=" + postUrl);
		if (validHttpParams)
		{
			new CellforcePostTask().execute(postUrl);
		}
		else
		{
			DebugLog.d("Invalid http parameters");
		}
	}
    
	
	private void resetCurrentPost()
	{
		mCurPostAction = null;
	}
	
	/**
	 * An explicit add, update or remove action wins. Otherwise a non-empty location labels the
	 * post as location, and anything else is labelled targets.
	 */
	private void setCurrentPost()
	{
		resetCurrentPost();
		String action = mHttpParams.getAsString("action");
		if ("add".equals(action) || "update".equals(action) ||
			"remove".equals(action))
		{
			mCurPostAction = action;
		}
		else
		{
			if (AppUtility.isValidString(mHttpParams.getAsString("location")))
			{
				mCurPostAction = "location";
			}
			else
			{
				mCurPostAction = "targets";
			}
		}
	}
    
	
//
// Cellforce Posting Task
//
	private class CellforcePostTask extends AsyncTask<String, Integer, CellforceResponse>
	{
		/**
		 * Runs off the main thread, and only the first URL argument is used.
		 */
		@Override
		protected CellforceResponse doInBackground(String... url)
		{
			return doHttpPost(url[0]);
		}
      
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			
		}
      
		/**
		 * Runs on the main thread. The action label is cleared only after handling, because
		 * subclass handlers read mCurPostAction.
		 */
		@Override
		protected void onPostExecute(CellforceResponse response)
		{		
			handleCellforceResponse(response);
			resetCurrentPost();
		}
      
		private CellforceResponse doHttpPost(String url)
		{
			CellforceResponse cellforceResponse = null;
			
			// Set here, just before sending, so the label matches the mHttpParams actually posted.
			setCurrentPost();
			// The API key travels in a per-request header rather than in mHttpParams.
			ContentValues header = new ContentValues();
			header.put(CellforceBaseParams.APIKEY, mCellforceApiKey);
			
			HttpURLConnection urlConnection = null;
			try
			{
				urlConnection = HttpUtils.getUrlConnection(mContext, "POST", url,
	                                                       mHttpParams, header, false, null, null, false, null, false);
				if (urlConnection != null)
				{
					InputStream inputStream = urlConnection.getInputStream();
					if (inputStream != null)
					{
						cellforceResponse = decodeHttpResponse(inputStream);
					}
				}
			}
			catch (IOException error)
			{
				// Network errors are logged and leave the response null, which
				// handleCellforceResponse then counts as a failure.
				DebugLog.e(error);
			}
			finally
			{
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}

			return cellforceResponse;
		}

		/**
		 * Lines are joined without separators before parsing. Text that is not a JSON object is
		 * logged and returns null, which is also treated as a failure.
		 */
		private CellforceResponse decodeHttpResponse(InputStream inputStream) throws IOException
		{
			CellforceResponse response = null;
			StringBuilder responseText = new StringBuilder();
			
			InputStreamReader inputStreamReader = null;
			BufferedReader bufferedReader = null;
			try
			{
				inputStreamReader = new InputStreamReader(inputStream);
				bufferedReader = new BufferedReader(inputStreamReader);
				String line;
				while ((line = bufferedReader.readLine()) != null)
				{
					responseText.append(line);
				}
			}
			finally
			{
				if (inputStreamReader != null)
				{
					inputStreamReader.close();
				}
				if (bufferedReader != null)
				{
					bufferedReader.close();
				}
			}
			
			String text = responseText.toString();
			DebugLog.d("responseText = " + text);
			try
			{
				JSONObject jsonResponse = new JSONObject(text);
				response = new CellforceResponse(jsonResponse);
			}
			catch (JSONException error)
			{
				DebugLog.e(error);
			}

			return response;
		}
	}

//
// DTOs
//
	protected static class CellforceBaseParams
	{
		public static final String APPLICATIONID = "applicationid";
		public static final String DEVICEID      = "deviceid";
		public static final String APIKEY        = "apikey";
	}
}
