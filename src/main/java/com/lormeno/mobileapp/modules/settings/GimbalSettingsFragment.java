/*
 * Settings screen with a checkbox that turns Gimbal services on or off and a fixed, disabled
 * version entry. The checkbox is held in a static field so the static setter can update it without
 * a fragment instance. onDestroy clears that field, after which the setter does nothing. A click
 * first checks whether Gimbal is enabled for the app, then whether it is currently active, and
 * then either calls the manager or leaves the change to a custom opt-in message.
 */
package com.lormeno.mobileapp.modules.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

public class GimbalSettingsFragment extends SettingsFragment {

  private ConfigJsonModuleData mModuleData;
  private GimbalManager        mGimbalMgr;
  private String               mMboId;

  private static CheckBoxPreference sGimbalServicesChkbox;


  /**
   * The null check makes calls harmless before setupPreferencesFromResources has found the
   * checkbox and after onDestroy has cleared it.
   */
  public static void setGimbalServicesChkbox(boolean val) {
    if(sGimbalServicesChkbox != null)
      sGimbalServicesChkbox.setChecked(val);
  }

  /**
   * The mboId is stored in the arguments bundle under key_mboId, and onCreate reads it back from
   * there.
   */
  public static GimbalSettingsFragment newInstance(String mboId) {
    GimbalSettingsFragment f = new GimbalSettingsFragment();
    Bundle args = new Bundle();
    args.putString("key_mboId", mboId);
    f.setArguments(args);

    return f;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    mGimbalMgr = GimbalManager.getInstance( mActivity, mActivity.getApplication() );
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      mMboId = bundle.getString("key_mboId");
      // The module config is looked up only when arguments exist; without them, mMboId and
      // mModuleData stay null.
      mModuleData = AppConfigDataPrefs.getInstance(mActivity).getModuleConfigDataFromPrefs(mMboId);
    }
    
  }
  
  @Override
  protected void setupPreferencesFromResources() {
    addPreferencesFromResource(R.xml.gimbal_preferences);
    sGimbalServicesChkbox = (CheckBoxPreference) findPreference(getString(R.string.gimbal_enable_preference_key));
    Preference prefVersion;
    if(sGimbalServicesChkbox != null) {
      // The initial checked state comes from whether Gimbal should be active, not from the
      // persisted checkbox value.
      setGimbalServicesChkbox( GimbalUtils.shouldGimbalActive( mActivity ) );
      sGimbalServicesChkbox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        
        @Override
        public boolean onPreferenceClick(Preference preference) {
          // The box is set explicitly on every path so it shows the real outcome rather than the
          // toggle CheckBoxPreference would do on its own.
          if(GimbalUtils.isGimbalEnabledInApp()) {
            if( GimbalUtils.shouldGimbalActive( mActivity ) ) {
              //if it should be on, we're turning it off
              //if it should be off, we're turning it on
              sGimbalServicesChkbox.setChecked( false );
              mGimbalMgr.disableGimbal();
            }
            else if(GimbalUtils.isUsingCustomOptIn()) {
              mActivity.showCustomOptInMessage();
            }
            else {
              sGimbalServicesChkbox.setChecked( true );
              mGimbalMgr.enableGimbal();
            }
          }
          else {
            //If Gimbal is not enabled for the app
            sGimbalServicesChkbox.setChecked(false);
            Toast.makeText(mActivity, R.string.gimbal_not_enabled_in_app, Toast.LENGTH_SHORT).show();
          }
          return true;
        }
      });
    }
    
    
    prefVersion = findPreference(getString(R.string.gimbal_version_key));
    
    if(prefVersion != null) {
      prefVersion.setDefaultValue("4.01");
      prefVersion.setSummary("4.01");
      prefVersion.setEnabled(false);
    }
    // This warns on every setup when Gimbal is off for the app, before the user touches anything.
    if(!GimbalUtils.isGimbalEnabledInApp()) {
      Toast.makeText(getActivity(), R.string.gimbal_not_enabled_in_app, Toast.LENGTH_SHORT).show();
    }
    
    
  }

  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // The static reference is dropped so the setter cannot touch a preference from a destroyed
    // screen.
    sGimbalServicesChkbox = null;
  }
  
}
