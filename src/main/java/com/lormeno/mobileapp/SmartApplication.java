package com.lormeno.mobileapp;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationConfigData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.conveters.BkmarkTableConverter;
import com.lormeno.mobileapp.database.conveters.TableConverterBase;
import com.lormeno.mobileapp.database.conveters.USILTableConverter;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.ralrelix.logging.capture.LogCapture;
import com.ralrelix.logging.capture.dests.SDCardFiles;
import com.ralrelix.logging.capture.dests.Upload;

import java.util.ArrayList;

/**
 * The application: sets up the app credentials and the screen size at start, and gives the module
 * background from the app config's theme.
 */
public class SmartApplication extends Application {

    public static SmartAppCredentials sAppCredentials;

    /** The resized background image, shared by every module fragment once built. */
    public static Drawable sBackgroundDrawable;

    private static SmartApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        AppConstants.USABLE_WIDTH = getResources().getDisplayMetrics().widthPixels;
        AppConstants.USABLE_HEIGHT = getResources().getDisplayMetrics().heightPixels;

        sAppCredentials = SmartAppCredentials.getInstance(this);
        startLogCapture(this);
        AppLifecycleManager.register(this);
        if (sAppCredentials.isCellforceEnabledInApp()) {
            CellforceManager.start(this);
        }

        if (DatabaseUtilities.doesDatabaseExist(this, TableConverterBase.OLD_DATABASE_NAME)) {
            convertOldFavorites();
        }
    }

    /**
     * Sets debug mode from the app config's compileMode. In debug mode DebugLog's lines are kept
     * in files on the device, and uploaded when the app config names a log host. Capture started
     * before is shut down first.
     */
    public static void startLogCapture(Context context) {
        LogCapture.shutdown();
        AndroidAppConfigJsonData data = AppConfigDataPrefs.getInstance(context).getAppConfigDataFromPrefs();
        ConfigJsonApplicationConfigData config = (data != null && data.applicationConfigData != null)
                ? data.applicationConfigData.configData : null;
        DebugLog.setDebugMode(config != null && "debug".equalsIgnoreCase(config.compileMode));
        if (!DebugLog.isInDebugMode()) {
            return;
        }
        LogCapture.register(new SDCardFiles(context));
        if (!TextUtils.isEmpty(config.logHost)) {
            SmartAppCredentials credentials = SmartAppCredentials.getInstance(context);
            LogCapture.register(new Upload(context, config.logHost, config.logAuthToken,
                    credentials.getBackOfficeCredentials().backOfficePackageId, credentials.getMDG())
                    .setUploadableLoggers(TextUtils.isEmpty(config.logUploadableLoggers) ? null : config.logUploadableLoggers));
        }
    }

    /**
     * Moves the old app's favourites: the table of each module in the app config becomes that
     * module's USIL table, and the tables of other modules become bookmarks. The old tables are
     * dropped as they are converted.
     */
    private void convertOldFavorites() {
        ArrayList<ContentValues> modules = new ArrayList<>();
        AndroidAppConfigJsonData data = AppConfigDataPrefs.getInstance(this).getAppConfigDataFromPrefs();
        if (data != null) {
            for (ConfigJsonModuleData module : data.modulesConfigData) {
                ContentValues values = new ContentValues();
                values.put("mboid", module.mboId);
                modules.add(values);
            }
        }
        new USILTableConverter(this).convertUSILTables(modules);
        // the old database is gone when the module tables were all it held
        if (DatabaseUtilities.doesDatabaseExist(this, TableConverterBase.OLD_DATABASE_NAME)) {
            new BkmarkTableConverter(this).convertBkmarkTables();
        }
    }

    /**
     * The app's name, as the launcher shows it.
     */
    public static String getAppName() {
        return sInstance.getString(R.string.app_name);
    }

    /**
     * The theme's background colour; white when the theme gives none or an invalid one.
     */
    public static int getBackgroundColor() {
        AndroidAppConfigJsonData.Theme theme = getTheme(sInstance);
        if (theme != null && !TextUtils.isEmpty(theme.backgroundColor)) {
            try {
                return Color.parseColor(theme.backgroundColor);
            } catch (IllegalArgumentException e) {
                // falls back to white
            }
        }
        return Color.WHITE;
    }

    /**
     * The drawable the theme names as the background image, or 0 for none.
     */
    public static int getBackgroundResId() {
        AndroidAppConfigJsonData.Theme theme = getTheme(sInstance);
        if (theme == null || TextUtils.isEmpty(theme.backgroundImage)) {
            return 0;
        }
        return sInstance.getResources().getIdentifier(theme.backgroundImage, "drawable", sInstance.getPackageName());
    }

    /**
     * The drawable the theme names as the splash screen image, shown behind the login screen, or
     * 0 for none.
     */
    public static int getSplashScreenResId() {
        AndroidAppConfigJsonData.Theme theme = getTheme(sInstance);
        if (theme == null || TextUtils.isEmpty(theme.splashScreenImage)) {
            return 0;
        }
        return sInstance.getResources().getIdentifier(theme.splashScreenImage, "drawable", sInstance.getPackageName());
    }

    private static AndroidAppConfigJsonData.Theme getTheme(SmartApplication app) {
        AndroidAppConfigJsonData data = AppConfigDataPrefs.getInstance(app).getAppConfigDataFromPrefs();
        return (data != null) ? data.themeConfigData : null;
    }
}
