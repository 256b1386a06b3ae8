/*
 * Registers the device with Cellforce for push messages. On top of the base ids it requires a push
 * token read from GCMManager, adds whichever optional profile fields are set, and chooses an add
 * or update action. Whether to post at all depends on the stored registration flag and on whether
 * the parameters changed, both read through mCellforcePrefs. On a successful reply it stores the
 * registered flag, and for add or update posts it notifies the CellforceManager instance.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CellforceReqRegister extends CellforceReqUnregister
{
   /**
    * Read once in the constructor. constructHttpParams refuses to post while it is not a valid
    * string.
    */
   public  String mPushToken;
   /**
    * Optional profile fields, public so callers can set them before sending. Only valid strings
    * are added to the post.
    */
   public  String mCellNumber;
   public  String mFirstName;
   public  String mLastName;
   public  String mEmail;
   public  String mGender;
   public  String mCity;
   public  String mState;
   public  String mCountry;
   
//constructor
   public CellforceReqRegister(Context context, String apiKey, String cellforceURL, int sendPostLimit, int sendInterval)
   {
      super(context, apiKey, cellforceURL, sendPostLimit, sendInterval);
      
		mPushToken = GCMManager.getInstance(context).getGcmToken();
		DebugLog.d("mPushToken=" + mPushToken);
		
      mCellNumber = null;
      mFirstName = null;
      mLastName = null;
      mEmail = null;
      mGender = null;
      mCity = null;
      mState = null;
      mCountry = null;
   }
   
// methods
   @Override
   protected boolean constructHttpParams()
   {
		// Without a valid push token the whole post is cancelled, even when the base ids are
		// valid.
		boolean constructHttp = super.constructHttpParams();
		if (constructHttp)
		{
			DebugLog.d("register", "mPushToken=" + mPushToken);
			if (AppUtility.isValidString(mPushToken))
			{
				mHttpParams.put(CellforceRegisterParams.PUSHTOKEN, mPushToken);
			}
			else
			{
				constructHttp = false;
				DebugLog.d("URL=" + mCellforceURL, "constructHttp=" + constructHttp);
			}
		}
		
		if (constructHttp)
		{
			addOptionalParams(mHttpParams);

			// Any action already in the map is removed first, so isParamsChanged compares the
			// parameters without it and the new action replaces the old one.
			mHttpParams.remove(CellforceRegisterParams.ACTION);
			
			// While the device is not marked registered the action is add. Once registered, update
			// is sent only when the parameters differ from the stored ones. Identical parameters
			// skip the post entirely by returning false.
			boolean registered = mCellforcePrefs.getDeviceRegistered();
			if (!registered)
			{
				mHttpParams.put(CellforceRegisterParams.ACTION, "add");
				DebugLog.d("URL=" + mCellforceURL, "ADD: constructHttp=" + constructHttp);
			}
			else if (mCellforcePrefs.isParamsChanged(mHttpParams))
			{
				mHttpParams.put(CellforceRegisterParams.ACTION, "update");
				DebugLog.d("URL=" + mCellforceURL, "UPDATE: constructHttp=" + constructHttp);
			}
			else
			{
				constructHttp = false;
				DebugLog.d("URL=" + mCellforceURL, "Same params: constructHttp=" + constructHttp);
			}
		}
		
      return constructHttp;
   }

   @Override
	protected void handleCellforceResponse(CellforceResponse response)
	{
   	// Base handling runs first, so retry counting and scheduling happen before the registration
   	// flag is stored.
   	super.handleCellforceResponse(response);
   	
   	if (response != null)
   	{
   		DebugLog.d( "status=" + response.mStatus, "errcode=" + response.mErrCode, "details=" + response.mDetails);
   	}
   	
		// mCurPostAction is still set here because the task clears it only after this method
		// returns. Only add and update posts notify the manager.
		if (response != null && "success".equals(response.mStatus))
		{
			mCellforcePrefs.putDeviceRegistered(true);
			if ("add".equals(mCurPostAction) ||
				"update".equals(mCurPostAction))
			{
				CellforceManager cfm = CellforceManager.getInstance();
				
				if (cfm != null)
				{
					cfm.onDeviceRegistered();
				}
				else
				{
					DebugLog.v("cellforceManager IS null");
				}
			}
		}
	}
   
   
   /**
    * A null map is ignored. Each field is copied only when AppUtility.isValidString accepts it, so
    * unset fields stay out of the post and out of the change comparison.
    */
   private void addOptionalParams(ContentValues httpParams)
   {
   	if (httpParams != null)
   	{
         if (AppUtility.isValidString(mCellNumber))
         {
         	httpParams.put(CellforceRegisterParams.CELLNUMBER, mCellNumber);
         }
         if (AppUtility.isValidString(mFirstName))
         {
         	httpParams.put(CellforceRegisterParams.FIRSTNAME,  mFirstName);
         }
         if (AppUtility.isValidString(mLastName))
         {
         	httpParams.put(CellforceRegisterParams.LASTNAME,   mLastName);
         }
         if (AppUtility.isValidString(mEmail))
         {
         	httpParams.put(CellforceRegisterParams.EMAIL,      mEmail);
         }
         if (AppUtility.isValidString(mGender))
         {
         	httpParams.put(CellforceRegisterParams.GENDER,     mGender);
         }
         if (AppUtility.isValidString(mCity))
         {
         	httpParams.put(CellforceRegisterParams.CITY,       mCity);
         }
         if (AppUtility.isValidString(mState))
         {
         	httpParams.put(CellforceRegisterParams.STATE,      mState);
         }
         if (AppUtility.isValidString(mCountry))
         {
         	httpParams.put(CellforceRegisterParams.COUNTRY,    mCountry);
         }
   	}
   }
   
   
//
// DTOs
//
   protected static class CellforceRegisterParams extends CellforceReqUnregister.CellforceUnregisterParams
   {
      public static final String PUSHTOKEN     = "pushtoken";
      public static final String CELLNUMBER    = "cellnumber";
      public static final String FIRSTNAME     = "firstname";
      public static final String LASTNAME      = "lastname";
      public static final String EMAIL         = "email";
      public static final String GENDER        = "gender";
      public static final String CITY          = "city";
      public static final String STATE         = "state";
      public static final String COUNTRY       = "country";
   }
}
