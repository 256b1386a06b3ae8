/*
 * Process-wide singleton that reads the stored application config on each call and turns it into
 * feature flags, credential holders and a home module id. It also keeps two registration ids in
 * the RegistrationPrefs shared preferences, generating and saving MDG on first read. It posts a
 * device registration JSON to the configured back-office URL, either on an AsyncTask or on the
 * calling thread. Creating the instance starts a background copy of the locations database from
 * assets, and once the database is in place the city and zip lists are loaded; until then
 * getCityList and getZipList return null.
 */
package com.lormeno.mobileapp.components;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAnalyticsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppFeaturesData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppLockData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationConfigData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonCellforceData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonGimbalData;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.LocationsDbOpenHelper;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartAppCredentials
{
    /**
     * Created lazily by getInstance.
     */
    private static SmartAppCredentials self;
    private Context mAppContext;
    private AppConfigDataPrefs mAppConfigDataPrefs;
    /**
     * Caches the home module id after the first lookup that finds one.
     */
    private HomeModuleIds mHomeModuleIds = new HomeModuleIds();
    /**
     * Stays null until doCopyLocationsDb finds or copies the database.
     */
    private PlaceAutoCompleteCredentials mPlaceCredentials;
    /**
     * Static flag that is only set and read through the two accessors below.
     */
    private static boolean showingPhonePermAlert;

    private SmartAppCredentials(Context context)
    {
        // The application context is kept so the singleton does not hold on to an Activity.
        mAppContext = context.getApplicationContext();

        mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(mAppContext);

        // Copy DB from assets to /data/data/.../database/ directory
        // in new thread to not block UI thread.
        copyLocationsDbIfNotExist(true);
    }

    public static boolean isShowingPhonePermAlert()
    {
        return showingPhonePermAlert;
    }

    public static void setShowingPhonePermAlert(boolean showingAlert)
    {
        SmartAppCredentials.showingPhonePermAlert = showingAlert;
    }

    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static SmartAppCredentials getInstance(Context appContext)
    {
        if(self == null)
        {
            self = new SmartAppCredentials(appContext);
        }

        return self;
    }

    /**
     * Reads the config from preferences on every call and returns null when none is stored.
     */
    public ConfigJsonAppFeaturesData getAppFeatureData()
    {
        final AndroidAppConfigJsonData data = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        ConfigJsonAppFeaturesData featureData = null;

        if(data != null)
        {
            featureData = data.appFeaturesConfigData;
        }

        return featureData;
    }

    public boolean isStandAloneModeEnabled()
    {
        boolean standAlone = false;

        // False when no feature data is stored.
        if(getAppFeatureData() != null)
        {
            standAlone = getAppFeatureData().standAloneMode;
        }

        return standAlone;
    }

    public boolean hasFlyout()
    {
        final AndroidAppConfigJsonData data = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        boolean bFlyout = false;

        // False when any level of the nested config is missing.
        if(data != null && data.applicationConfigData != null && data.applicationConfigData.configData != null)
        {
            bFlyout = data.applicationConfigData.configData.hasFlyout;
        }

        return bFlyout;
    }

    /**
     * Null whenever the stored config or its nested config data is missing; the app-lock and
     * back-office getters below use the same checks.
     */
    public AnalyticsCredentials getAnalyticsCredentials()
    {
        final AndroidAppConfigJsonData data = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        AnalyticsCredentials credentials = null;

        if(data != null && data.applicationConfigData != null && data.applicationConfigData.configData != null)
        {
            credentials = new AnalyticsCredentials(data.applicationConfigData.configData);
        }

        return credentials;
    }

    public AppLockCredentials getAppLockCredentials()
    {
        final AndroidAppConfigJsonData data = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        AppLockCredentials credentials = null;

        if(data != null && data.applicationConfigData != null && data.applicationConfigData.configData != null)
        {
            // Only the parent config is checked, so the app-lock data handed over may itself be
            // null.
            credentials = new AppLockCredentials(data.applicationConfigData.configData.appLock);
        }

        return credentials;
    }

    public BackOfficeCredentials getBackOfficeCredentials()
    {
        final AndroidAppConfigJsonData data = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        BackOfficeCredentials credentials = null;

        if(data != null && data.applicationConfigData != null && data.applicationConfigData.configData != null)
        {
            credentials = new BackOfficeCredentials(data.applicationConfigData.configData);
        }

        return credentials;
    }

    /**
     * When the stored value is missing or empty, a new one is generated, saved and returned, so it
     * is created lazily on first read.
     */
    public String getMDG()
    {
        String mdg = ModuleUtilities.getStringValueFromSharedPreferences(mAppContext,
                "MDG",
                "RegistrationPrefs");

        if (TextUtils.isEmpty(mdg))
        {
            mdg = generateAndSaveMDG();
        }

        return mdg;
    }

    /**
     * Unlike getMDG, this returns whatever is stored, with no generated fallback.
     */
    public String getMUG()
    {
        return ModuleUtilities.getStringValueFromSharedPreferences(
                mAppContext,
                "MUG",
                "RegistrationPrefs");
    }

    public void setMUG(String mug)
    {
        SharedPreferences mdgMugPrefs = mAppContext.getSharedPreferences(
                "RegistrationPrefs",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mdgMugPrefs.edit();
        editor.putString("MUG", mug);
        // commit writes synchronously, unlike the apply used when MDG is saved.
        editor.commit();
    }

    /**
     * Passing true runs the work on an AsyncTask. Passing false does the network call on the
     * calling thread, which Android does not allow on the UI thread.
     */
    public void registerDeviceToMCDBackOffice(boolean inBackground)
    {
        if(inBackground)
        {
            new RegisterDeviceTask().execute(null, null, null);
        }
        else
        {
            doRegisterDeviceToMCDBackOffice();
        }
    }

    /**
     * The result is always null and is ignored; callers get no completion callback.
     */
    private class RegisterDeviceTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            doRegisterDeviceToMCDBackOffice();
            return null;
        }
    }

    /**
     * Does nothing when no back-office config is stored. The response is only logged, and JSON or
     * IO errors are logged and swallowed, so callers get no signal of success.
     */
    private void doRegisterDeviceToMCDBackOffice()
    {
        final BackOfficeCredentials credentials = getBackOfficeCredentials();
        if (credentials == null)
        {
            return;
        }
        ContentValues headers = new ContentValues();
        headers.put("Accept", "application/json");
        headers.put("Content-type", "application/json encoding=utf-8");

        try
        {
            // Create application object, add to JSON object
            JSONObject json_appObject = new JSONObject();
            json_appObject.put("type", "Application");
            json_appObject.put("packageId", credentials.backOfficePackageId);

            // Create type object, add to JSON object
            JSONObject json_typeObject = new JSONObject();
            json_typeObject.put("name", "Android");

            // Create request object
            JSONObject json_requestObject = new JSONObject();
            // The body ends up as allowPush true, deviceId as the push token, deviceUDID as
            // Build.MODEL, oSVersion as the release string, platformType as an object named
            // Android, application as an object with type Application and the package id, and
            // compileMode.
            json_requestObject.put("allowPush", true);
            String gcmToken = AppConfigDataPrefs.getInstance(mAppContext).getGcmToken();
            DebugLog.d("Register MCD: gcmToken=" + gcmToken);
            // deviceId is left out entirely while no push token is stored.
            if (!TextUtils.isEmpty(gcmToken))
            {
                json_requestObject.put("deviceId", gcmToken);
            }

            json_requestObject.put("deviceUDID", Build.MODEL);
            json_requestObject.put("oSVersion", Build.VERSION.RELEASE);
            json_requestObject.put("platformType", json_typeObject);
            json_requestObject.put("application", json_appObject);
            json_requestObject.put("compileMode", credentials.compileMode);

            HttpURLConnection conn = HttpUtils.getUrlConnection(
                    mAppContext,
                    "POST",
                    credentials.backOfficeGCMRegistrationURL,
                    null, headers, false, null, null, false, json_requestObject, false);

            if (conn != null)
            {
                // getResponseCode sends the request if it has not been sent yet.
                DebugLog.d("Register device to MCD: respondCode=" + conn.getResponseCode());

                try
                {
                    // For an error status, getInputStream throws IOException, which the outer
                    // catch logs.
                    if (conn.getInputStream() == null)
                    {
                        DebugLog.d("Can't get input stream from respond. Registration failed maybe");
                    }
                }
                finally
                {
                    // Runs even when getInputStream throws, before the exception reaches the outer
                    // catch.
                    conn.disconnect();
                }
            }
            else
            {
                DebugLog.d("URL connection error");
            }
        }
        catch (JSONException e)
        {
            DebugLog.e(e);
        }
        catch (IOException e)
        {
            DebugLog.e(e);
        }
    }

    /**
     * False when the config, the feature data or this feature's block is missing.
     */
    public boolean isGimbalEnabledInApp()
    {
        ConfigJsonGimbalData gimbalData = getConfigJsonGimbalData();
        if (gimbalData != null)
        {
            return gimbalData.mEnabled;
        }

        return false;
    }

    public String getGimbalApiKey()
    {
        ConfigJsonGimbalData gimbalData = getConfigJsonGimbalData();
        if (gimbalData != null)
        {
            return gimbalData.mGimbalApiKey;
        }

        return null;
    }

    /**
     * Custom opt-in means the config carries a non-empty opt-in URL.
     */
    public boolean isUsingGimbalCustomOptIn()
    {
        ConfigJsonGimbalData gimbalData = getConfigJsonGimbalData();
        if (gimbalData != null)
        {
            return !TextUtils.isEmpty(gimbalData.mOptInUrl);
        }

        return false;
    }

    /**
     * Null when no config or no feature data is stored.
     */
    public ConfigJsonGimbalData getConfigJsonGimbalData()
    {
        final ConfigJsonAppFeaturesData featureData = getAppFeatureData();
        return (featureData != null) ? featureData.mGimbalConfig : null;
    }

    /**
     * A valid back-office package id is needed before the feature flag is even read.
     */
    public boolean isCellforceEnabledInApp()
    {
        BackOfficeCredentials credentials = getBackOfficeCredentials();
        if (credentials != null && AppUtility.isValidString(credentials.backOfficePackageId))
        {
            ConfigJsonCellforceData cellforceData = getCellforceConfigData();
            if (cellforceData != null)
            {
                return cellforceData.mEnabled;
            }
        }

        return false;
    }

    public ConfigJsonCellforceData getCellforceConfigData()
    {
        final ConfigJsonAppFeaturesData featureData = getAppFeatureData();
        return (featureData != null) ? featureData.mCellforceConfig : null;
    }

    public boolean isJumioFastFillEnabledInApp()
    {
        final ConfigJsonAppFeaturesData featureData = getAppFeatureData();
        if (featureData != null && featureData.mFastFillConfig != null)
        {
            return featureData.mFastFillConfig.mEnabled;
        }

        return false;
    }

    /**
     * Hashes a fixed string prefix joined to the device id from AppUtility, then saves the result
     * with apply, which writes to disk in the background while the value is returned at once.
     */
    private String generateAndSaveMDG()
    {
        DebugLog.method(7);

        String mdg = AppUtility.generateDeviceId(mAppContext);
        mdg = AppUtility.generateHash("mobilesmith-android"
                + mdg, null);

        SharedPreferences mdgMugPrefs = mAppContext.getSharedPreferences(
                "RegistrationPrefs",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mdgMugPrefs.edit();

        // The generated value is logged only in debug mode.
        if (DebugLog.isInDebugMode())
        {
            DebugLog.d("MDG", mdg);
        }

        editor.putString("MDG", mdg);
        editor.apply();

        return mdg;
    }



    /**
     * Like the other credential holders, this is a non-static inner class, so each instance keeps
     * a reference to the singleton.
     */
    public class AnalyticsCredentials
    {
        public final ConfigJsonAnalyticsData mAnalytics;

        public AnalyticsCredentials(ConfigJsonApplicationConfigData configData)
        {
            this.mAnalytics = configData.analytics;
        }
    }

    public class BackOfficeCredentials
    {
        public String backOfficePackageId;
        public String backOfficeURL;
        public String backOfficeGCMRegistrationURL;
        public String appScheme;
        public String compileMode;

        /**
         * appScheme is the package id with every dot removed, so com.example.app gives
         * comexampleapp; an id that fails isValidString is copied unchanged.
         */
        public BackOfficeCredentials(ConfigJsonApplicationConfigData configData)
        {
            backOfficePackageId = configData.backOfficePackageId;
            backOfficeURL = configData.backOfficeURL;
            backOfficeGCMRegistrationURL = configData.backOfficeGCMRegistrationURL;
            compileMode = configData.compileMode;

            appScheme = backOfficePackageId;
            if (AppUtility.isValidString(backOfficePackageId))
            {
                appScheme = appScheme.replace(".", "");
            }
        }
    }

    public class AppLockCredentials
    {
        public final ConfigJsonAppLockData appLockData;

        public AppLockCredentials(ConfigJsonAppLockData appLockData)
        {
            this.appLockData = appLockData;
        }
    }

    public class PlaceAutoCompleteCredentials
    {
        public ArrayList<String> mCityList;
        public ArrayList<String> mZipList;

        /**
         * Both lists are loaded from the locations database here by passing null to each match
         * method, on whatever thread doCopyLocationsDb runs.
         */
        public PlaceAutoCompleteCredentials()
        {
            LocationsDbOpenHelper db = new LocationsDbOpenHelper(mAppContext);
            mCityList = db.matchCities(null);
            mZipList = db.matchZipcodes(null);
        }
    }

    /**
     * onPostExecute only calls super, so the result string is dropped.
     */
    private class CopyLocationsDbTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            return doCopyLocationsDb();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
        }
    }

    public ArrayList<String> getCityList()
    {
        return mPlaceCredentials != null ? mPlaceCredentials.mCityList : null;
    }

    public ArrayList<String> getZipList()
    {
        return mPlaceCredentials != null ? mPlaceCredentials.mZipList : null;
    }

    /**
     * The constructor passes true; passing false does the copy and the list loading on the calling
     * thread.
     */
    public void copyLocationsDbIfNotExist(boolean inBackground)
    {
        if(inBackground)
        {
            new CopyLocationsDbTask().execute();
        }
        else
        {
            doCopyLocationsDb();
        }
    }

    /**
     * Returns OK when the database already exists or the copy succeeds, and otherwise the
     * exception message. Only on OK are the city and zip lists loaded, and only while they are
     * still unset.
     */
    private String doCopyLocationsDb()
    {
        String result = "OK";

        if (!DatabaseUtilities.doesDatabaseExist(
                mAppContext,
                LocationsDbOpenHelper.DB_NAME))
        {
            try
            {
                // Db doesn't exist, try to copy DB from the assets
                DatabaseUtilities.copyDatabaseToAppData(
                        mAppContext,
                        LocationsDbOpenHelper.DB_NAME);
            }
            catch (IOException e)
            {
                result = e.getMessage();
                DebugLog.e(e);
            }
        }

        if (result.equals("OK") && mPlaceCredentials == null)
        {
            mPlaceCredentials = new PlaceAutoCompleteCredentials();
        }

        return result;
    }

    public String getHomeScreenModuleId()
    {
        return mHomeModuleIds.getHomeModuleId();
    }

    /**
     * Picks the home module in priority order: the first tab if there are any tabs, else the
     * flyout default module when the flyout is on, else the first module. For example, with no
     * tabs, hasFlyout true and flyoutDefaultModuleID m7, the result is m7 even when modules exist.
     * A null result is not cached, so the config is read again on the next call.
     */
    private class HomeModuleIds
    {
        private String mHomeModuleId;

        public String getHomeModuleId()
        {
            if (mHomeModuleId == null)
            {
                final AndroidAppConfigJsonData data = mAppConfigDataPrefs.getAppConfigDataFromPrefs();

                if(data != null)
                {
                    if (data.tabsConfigData != null && data.tabsConfigData.length > 0)
                    {
                        mHomeModuleId = data.tabsConfigData[0].id;
                    }
                    else if (data.applicationConfigData != null && data.applicationConfigData.configData != null && data.applicationConfigData.configData.hasFlyout)
                    {
                        mHomeModuleId = data.applicationConfigData.configData.flyoutDefaultModuleID;
                    }
                    else if (data.modulesConfigData != null && data.modulesConfigData.length > 0)
                    {
                        mHomeModuleId = data.modulesConfigData[0].id;
                    }
                }
            }

            DebugLog.d("mHomeModuleId=" + mHomeModuleId);

            return mHomeModuleId;
        }
    }
}
