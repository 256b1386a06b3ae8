/*
 * Fetches the beacon and fence target lists from Cellforce and answers whether a given id belongs
 * to either list. The lists are loaded from stored JSON strings at construction, and they are
 * replaced and saved again whenever a response carries a targets object. startRequestTargetLists
 * posts at once and then every hour through mTargetsHandler, until stopRequestTargetLists removes
 * the pending messages. The request sends only the application id, and failures follow the base
 * class retry rules.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.components.cellforce.response.CellforceTarget;
import com.lormeno.mobileapp.components.cellforce.response.CellforceTargetList;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CellforceReqTargets extends CellforceReqBase
{
//members
	public CellforceTargetList mBeacons;
	public CellforceTargetList mFences;
	
	/**
	 * Message codes for mTargetsHandler. They are kept apart from the base handler's single code
	 * because each handler receives only its own messages.
	 */
	private static final int START_GET_TARGETS = 0;
	private static final int STOP_GET_TARGETS  = 1;
	
	
// constructor
	public CellforceReqTargets(Context context, String apiKey, String cellforceURL, int sendPostLimit, int sendInterval)
	{
		super(context, apiKey, cellforceURL, sendPostLimit, sendInterval);
		
		constructTargets(null);
	}

// methods
   private void constructTargets(JSONObject json)
   {
   	String beaconsJsonStr, fencesJsonStr;
   	CellforcePrefs prefs = new CellforcePrefs(mContext);
      if (json == null)
      {
         beaconsJsonStr = prefs.getBeaconsJsonString();
         fencesJsonStr  = prefs.getFencesJsonString();
      }
      else
      {
         beaconsJsonStr = json.optString(TargetNames.BEACONS);
         fencesJsonStr = json.optString(TargetNames.FENCES);

         prefs.putTargetsJsonStrings(beaconsJsonStr, fencesJsonStr);
      }
      
      mBeacons = new CellforceTargetList(TargetNames.BEACONS, beaconsJsonStr);
      mFences  = new CellforceTargetList(TargetNames.FENCES,  fencesJsonStr);
   }

   @Override
   protected void showCellforceResponseDlg(CellforceResponse response)
   {
   	// Only a failure status uses the base dialog. Anything else shows the current beacon and fence
   	// lists, one line per target, in a list dialog.
   	if ("failure".equals(response.mStatus))
   	{
   		super.showCellforceResponseDlg(response);
   	}
   	else
   	{
	      ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.select_dialog_item);
	      
	      CellforceTargetList targetList = mBeacons;
	      if (targetList != null)
	      {
	      	ArrayList<CellforceTarget> targets = targetList.mTargetList;
	      	if (AppUtility.isValidArrayList(targets))
	      	{
	      		for (CellforceTarget target : targets)
	      		{
	      			String item = String.format("%s: %s, ID=%s", "Beacon", target.mName, target.mId);
	      			adapter.add(item);
	      			DebugLog.d(item);
	      		}
	      	}
	      }

	      targetList = mFences;
	      if (targetList != null)
	      {
	      	ArrayList<CellforceTarget> targets = targetList.mTargetList;
	      	if (AppUtility.isValidArrayList(targets))
	      	{
	      		for (CellforceTarget target : targets)
	      		{
	      			String item = String.format("%s: %s, ID=%s", "Fence", target.mName, target.mId);
	      			adapter.add(item);
	      			DebugLog.d(item);
	      		}
	      	}
	      }
	
	      
	      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	      builder.setCancelable(true).setTitle("Target List");
	      
	      builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	      {
	         public void onClick(DialogInterface dialog, int id)
	         {
	            dialog.dismiss();
	         }
	      });
	
	      builder.setAdapter(adapter, null);
	      
	      // As in the base class, a dialog still on screen is dismissed before the new one is
	      // shown.
	      if (mResponseDlg != null && mResponseDlg.isShowing())
			{
				mResponseDlg.dismiss();
			}
			mResponseDlg = builder.create();
			mResponseDlg.show();
   	}
   }
   
	@Override
	protected boolean constructHttpParams()
	{
		// The base check runs first, so a missing device id still blocks the request. When it
		// passes, the map is replaced by one holding only the application id, so no device id is
		// sent.
		boolean constructHttp = super.constructHttpParams();
		if (constructHttp)
		{
			if (AppUtility.isValidString(mCellforceApiKey) && AppUtility.isValidString(mCellforceAppId))
			{
				mHttpParams = new ContentValues();
			
				mHttpParams.put(CellforceReqBase.CellforceBaseParams.APPLICATIONID, mCellforceAppId);
				
				constructHttp = true;
			}
			else
			{
				constructHttp = false;
			}
		}
		DebugLog.d("get targers", "URL=" + mCellforceURL, "constructHttp=" + constructHttp);
		
		return constructHttp;
	}
	
	@Override
	protected void handleCellforceResponse(CellforceResponse response)
	{
		DebugLog.d();
		
		if (response != null)
		{
			// Targets are applied before the base handling, so the saved lists change even when
			// the status is not success. A response without a targets object leaves the lists as
			// they were.
			JSONObject jsonTargets = response.mTargetsJO;
			if (jsonTargets != null)
			{
				constructTargets(jsonTargets);
			}
		}
		
		super.handleCellforceResponse(response);
	}
	
   public void startRequestTargetLists()
   {
   	mTargetsHandler.sendEmptyMessage(START_GET_TARGETS);
   }
   
   public void stopRequestTargetLists()
   {
   	mTargetsHandler.sendEmptyMessage(STOP_GET_TARGETS);
   }
   
   /**
    * START posts and re-queues itself after 60 * 60 * 1000 = 3,600,000 ms, which gives an hourly
    * cycle. Each START handled sets up its own chain, so two starts give two chains. STOP clears
    * every pending START and STOP.
    */
   private Handler mTargetsHandler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	    	super.handleMessage(msg);
	    	
	    	switch (msg.what)
	    	{
		    	case START_GET_TARGETS:
		    		sendCellforcePost();
		    		sendEmptyMessageDelayed(START_GET_TARGETS, 60 * 60 * 1000);
		    		break;
		    		
		    	case STOP_GET_TARGETS:
		    		removeMessages(START_GET_TARGETS);
		    		removeMessages(STOP_GET_TARGETS);
		    		break;
	    	}
	    }
	};
   
   /**
    * Returns false for an invalid id or a missing list. Otherwise the beacon list's isValidTarget
    * decides.
    */
   public boolean isValidBeacon(String beaconId)
   {
   	boolean valid = false;
   	
   	if (AppUtility.isValidString(beaconId) && mBeacons != null)
   	{
   		valid = mBeacons.isValidTarget(beaconId);
   	}
   	
   	DebugLog.d("beaconId=" + beaconId, "valid=" + valid);
   	return valid;
   }

   /**
    * Same rule as isValidBeacon, applied to the fence list.
    */
   public boolean isValidFence(String fenceId)
   {
   	boolean valid = false;
   	
   	if (AppUtility.isValidString(fenceId) && mFences != null)
   	{
   		valid = mFences.isValidTarget(fenceId);
   	}
   	
   	DebugLog.d("fenceId=" + fenceId, "valid=" + valid);
   	return valid;
   }
   
   
//
// DTOs
//
   private static final class TargetNames
   {
      public static final String BEACONS = "beacons";
      public static final String FENCES  = "fences";
   }
}
