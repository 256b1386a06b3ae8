package com.lormeno.mobileapp.config_json.application_config_json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app config: the application's settings, its features, its modules, the bottom nav tabs and
 * the theme.
 */
public class AndroidAppConfigJsonData {

    public static final class AndroidAppConfigNames {
        public static final String application = "application";
        public static final String config = "config";
        public static final String features = "features";
        public static final String tabs = "tabs";
        public static final String modules = "modules";
        public static final String theme = "theme";
        public static final String backgroundColor = "backgroundColor";
        public static final String backgroundImage = "backgroundImage";
        public static final String showToolbar = "showToolbar";
        public static final String appTheme = "appTheme";
        public static final String navBarColorText = "navBarColorText";
        public static final String splashScreenImage = "splashScreenImage";
    }

    public static class AppConfig {
        public ConfigJsonApplicationConfigData configData;
        public AppTheme appTheme;

        public AppConfig(JSONObject json) {
            configData = new ConfigJsonApplicationConfigData(readObject(json, AndroidAppConfigNames.config));
            appTheme = new AppTheme(readObject(json, AndroidAppConfigNames.appTheme));
        }
    }

    /**
     * The application's colours ("appTheme" in "application").
     */
    public static class AppTheme {
        /** The colour of the toolbar's title text, such as "#212121"; black when absent. */
        public String navBarColorText;

        public AppTheme(JSONObject json) {
            navBarColorText = json.optString(AndroidAppConfigNames.navBarColorText, "#000000");
        }
    }

    /**
     * The module background and whether the toolbar is shown.
     */
    public static class Theme {
        /** A colour such as "#FFFFFF". */
        public String backgroundColor;
        /** The name of a drawable resource, or "" for none. */
        public String backgroundImage;
        public boolean showToolbar;
        /** The name of the drawable resource behind the login screen, or "" for none. */
        public String splashScreenImage;

        public Theme(JSONObject json) {
            backgroundColor = json.optString(AndroidAppConfigNames.backgroundColor);
            backgroundImage = json.optString(AndroidAppConfigNames.backgroundImage);
            showToolbar = json.optBoolean(AndroidAppConfigNames.showToolbar, true);
            splashScreenImage = json.optString(AndroidAppConfigNames.splashScreenImage);
        }
    }

    public AppConfig applicationConfigData;
    public ConfigJsonAppFeaturesData appFeaturesConfigData;
    public ConfigJsonModuleData[] tabsConfigData;
    public ConfigJsonModuleData[] modulesConfigData;
    public Theme themeConfigData;

    public AndroidAppConfigJsonData(JSONObject json) {
        applicationConfigData = new AppConfig(readObject(json, AndroidAppConfigNames.application));
        appFeaturesConfigData = new ConfigJsonAppFeaturesData(readObject(json, AndroidAppConfigNames.features));
        tabsConfigData = readModules(json.optJSONArray(AndroidAppConfigNames.tabs));
        modulesConfigData = readModules(json.optJSONArray(AndroidAppConfigNames.modules));
        themeConfigData = new Theme(readObject(json, AndroidAppConfigNames.theme));
    }

    /**
     * A missing object reads as an empty one.
     */
    private static JSONObject readObject(JSONObject json, String name) {
        JSONObject object = json.optJSONObject(name);
        return (object != null) ? object : new JSONObject();
    }

    /**
     * A missing array gives an empty one; elements that are not objects are skipped.
     */
    private static ConfigJsonModuleData[] readModules(JSONArray array) {
        if (array == null) {
            return new ConfigJsonModuleData[0];
        }
        ArrayList<ConfigJsonModuleData> modules = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject module = array.optJSONObject(i);
            if (module != null) {
                modules.add(new ConfigJsonModuleData(module));
            }
        }
        return modules.toArray(new ConfigJsonModuleData[0]);
    }
}
