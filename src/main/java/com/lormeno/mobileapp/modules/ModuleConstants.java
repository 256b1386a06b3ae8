/*
 * Module type strings from the configuration are resolved here to fully qualified module class
 * names, along with the permissions and reload rules tied to them. MCDModuleTypes and DCMTypes
 * each build unmodifiable name maps in static blocks. The initializer of MAP_MODULE_TYPE_TO_CLASS
 * reads those maps and wraps each class name in a ModuleUtilities.ModuleInfo with a boolean flag.
 * Reading the non-constant MODULE_PACKAGE or the maps triggers the nested classes' static
 * initialization, so their maps are filled before the outer table copies from them. The remaining
 * fields are plain keys and names for bundles, preferences and config files.
 */
package com.lormeno.mobileapp.modules;

import android.Manifest;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * General constants relating to modules.
 */
public final class ModuleConstants {

    /**
     * All members are static, so the class is never instantiated.
     */
    private ModuleConstants() {
    }

    /**
     * Maps module types to their module class info.
     */
    protected static final Map<String, ModuleUtilities.ModuleInfo> MAP_MODULE_TYPE_TO_CLASS = new HashMap<String, ModuleUtilities.ModuleInfo>() {{

        // The log prints MODULE_PACKAGE, which ends with a trailing dot, so the package prefix
        // used for every class name can be checked in debug builds.
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("Setting up MAP_MODULE_TYPE_TO_CLASS table");
            DebugLog.d(MCDModuleTypes.MODULE_PACKAGE);
        }

        // Each entry pulls its class name from MODULE_MAP by the same key. A type added here
        // without a matching MODULE_MAP entry would get a ModuleInfo built with a null class name,
        // because HashMap.get returns null for a missing key.
        put(MCDModuleTypes.ACTION_CALL_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_CALL_MODULE), false));
        put(MCDModuleTypes.ACTION_EMAIL_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_EMAIL_MODULE), false));
        put(MCDModuleTypes.ACTION_MAP_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_MAP_MODULE), false));
        put(MCDModuleTypes.USER_AUTHENTICATION_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.USER_AUTHENTICATION_MODULE), false));
        put(MCDModuleTypes.BOOKMARKS_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.BOOKMARKS_MODULE), false));
        put(MCDModuleTypes.CHECKIN_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CHECKIN_MODULE), false));
        // For example, "CustomPage" resolves to MODULE_PACKAGE + "custompage.CustomPageModule"
        // with the flag true. Only CustomPage, FlexModule, PhotoGalleryListModule, Registration,
        // RSS, YouTube and the three entries below pass true.
        put(MCDModuleTypes.CUSTOM_PAGE_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_PAGE_MODULE), true));
        put(MCDModuleTypes.CUSTOM_TEXT_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_TEXT_MODULE), false));
        put(MCDModuleTypes.FLEX_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.FLEX_MODULE), true));
        put(MCDModuleTypes.FORM_SUBMIT_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.FORM_SUBMIT_MODULE), false));
        put(MCDModuleTypes.GIMBAL_MGR, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.GIMBAL_MGR), false));
        // The key "CustomModule" resolves to the class in hs.HomeScreenModule, not to a class
        // named after the key.
        put(MCDModuleTypes.CUSTOM_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_MODULE), false));
        put(MCDModuleTypes.MENU_LIST_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.MENU_LIST_MODULE), false));
        put(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE), true));
        put(MCDModuleTypes.REGISTRATION_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.REGISTRATION_MODULE), true));
        put(MCDModuleTypes.RSS_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.RSS_MODULE), true));
        put(MCDModuleTypes.SETTINGS_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.SETTINGS_MODULE), false));
        put(MCDModuleTypes.WEB_APPLET_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.WEB_APPLET_MODULE), false));
        put(MCDModuleTypes.YOUTUBE_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.YOUTUBE_MODULE), true));

        // These keys are MCD type names, but the class names come from FLEX_MODULE_MAP under DCM
        // type names. For example, "FlexModuleAugmentedReality" is looked up as "AugmentedReality"
        // and resolves to dcm.FlexModuleAR.
        put(MCDModuleTypes.FLEX_MODULE_AUGMENTED_REALITY, new ModuleUtilities.ModuleInfo(DCMTypes.FLEX_MODULE_MAP.get(DCMTypes.DCM_TYPE_AUGMENTED_REALITY), true));
        put(MCDModuleTypes.FLEX_MODULE_LOCATION_LIST, new ModuleUtilities.ModuleInfo(DCMTypes.FLEX_MODULE_MAP.get(DCMTypes.DCM_TYPE_LOCATION_LIST), true));

        // CustomNative is resolved through its own one-entry map in DCMTypes, keyed by the MCD
        // constant itself.
        put(MCDModuleTypes.CUSTOM_NATIVE_MODULE, new ModuleUtilities.ModuleInfo(DCMTypes.CUSTOM_NATIVE_MODULE_MAP.get(MCDModuleTypes.CUSTOM_NATIVE_MODULE), true));
    }};

    /** Field name in the module data associated with third party module class name. */
    public static final String THIRD_PARTY_MODULE_CLASS_NAME = "FragmentClassName";

    /** List of NPI modules flagged as 'MCD Modules' to be handled as Custom Modules. */
    public static final List<String> CUSTOM_NPI_CLASSES = new ArrayList<>();

    /**
     * Maps Modules to required 'dangerous' permissions. Modules will need to check if services will function
     * regardless of permissions.
     */
    public static final HashMap<String, String[]> MAP_MODULE_PERMISSIONS = new HashMap<String, String[]>() {
        {
            // Keys mix the two naming schemes. Action call and photo gallery use MCD type names,
            // while the location list and augmented reality entries use DCM type names. A lookup
            // by "FlexModuleLocationsList" therefore finds nothing, and only "LocationsList"
            // matches.
            put(MCDModuleTypes.ACTION_CALL_MODULE, new String[]{ Manifest.permission.CALL_PHONE });
            put(DCMTypes.DCM_TYPE_LOCATION_LIST, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION });
            put(DCMTypes.DCM_TYPE_AUGMENTED_REALITY, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE });
            put(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION });
        }
    };

    /**
     * Contains Modules that must reload on every configuration update, whether the associated config json literal
     * has changed.
     */
    public static final String[] ALWAYS_RELOAD_MODULES = {
            MCDModuleTypes.ACTION_CALL_MODULE,
            MCDModuleTypes.GIMBAL_MGR
    };

    /**
     * URL to load.
     */
    public static final String URL_TO_LOAD = "urlToload";

    /**
     * Contains the prefix of the config file name
     */
    public static final String JSON_FILENAME = "cna_config_";

    /**
     * Json file extension
     **/
    public static final String JSON_FILENAME_EXTENSION = ".json";

    /**
     * Key for the CFW json object for web controls
     **/
    public static final String JSON_CONFIG = "json_config";

    /**
     * Key for obtaining boolean indicating if Fragment contains web controls
     **/
    public static final String KEY_HAS_WEB_CONTROLS = "key_has_web_controls";

    /**
     * CFW module class name.
     */
    public static final String CFW_MODULE = "CFWModule";

    /**
     * Module type names as they appear in the configuration data. Because they are compile-time
     * string constants, referencing one does not by itself initialize this class or build
     * MODULE_MAP.
     */
    public static class MCDModuleTypes {

        public static final String ACTION_CALL_MODULE = "ActionCall";
        public static final String ACTION_EMAIL_MODULE = "ActionEmail";
        public static final String ACTION_MAP_MODULE = "ActionMap";
        public static final String BOOKMARKS_MODULE = "Bookmarks";
        public static final String CHECKIN_MODULE = "SMQRViewController";
        public static final String CUSTOM_NATIVE_MODULE = "CustomNative";
        public static final String CUSTOM_MODULE = "CustomModule";
        public static final String CUSTOM_PAGE_MODULE = "CustomPage";
        public static final String CUSTOM_TEXT_MODULE = "CustomText";
        public static final String FLEX_MODULE = "FlexModule";
        public static final String FLEX_MODULE_AUGMENTED_REALITY = "FlexModuleAugmentedReality";
        public static final String FLEX_MODULE_LOCATION_LIST = "FlexModuleLocationsList";
        public static final String FORM_SUBMIT_MODULE = "EmailSubmitForm";
        public static final String GIMBAL_MGR = "GimbalMgr";
        /**
         * InstructionalModule, RESTPage and RESTInputPage have no entry in MODULE_MAP or in the
         * outer type-to-class table, so lookups by these names return null.
         */
        public static final String INSTRUCTIONAL_MODULE = "InstructionalModule";
        public static final String MENU_LIST_MODULE = "MenuList";
        public static final String PHOTO_GALLERY_LIST_MODULE = "PhotoGalleryListModule";
        public static final String REGISTRATION_MODULE = "Registration";
        public static final String REST_PAGE = "RESTPage";
        public static final String REST_INPUT_PAGE = "RESTInputPage";
        public static final String RSS_MODULE = "RSS";
        public static final String SETTINGS_MODULE = "Settings";
        public static final String USER_AUTHENTICATION_MODULE = "UserAuthentication";
        /**
         * The type name "Applet" maps to webapplet.WebAppletModule.
         */
        public static final String WEB_APPLET_MODULE = "Applet";
        public static final String YOUTUBE_MODULE = "YouTube";

        /**
         * Module package name, used to build class names of corresponding module type.
         */
        public static final String MODULE_PACKAGE = ModuleConstants.class.getPackage().getName() + ".";

        /**
         * Maps module types to their module class names.
         */
        public static final Map<String, String> MODULE_MAP;

        static {
            // Class names are full package-qualified strings. For example, ActionCall maps to
            // "com.lormeno.mobileapp.modules.activitylauncher.activities.ActionCallModule".
            // Moving or renaming a module class leaves its entry here pointing at the old name.
            Map<String, String> aMap = new HashMap<>();
            // The class names are built by string concatenation, so a typo here surfaces only when
            // the name is resolved at run time, not at compile time.
            aMap.put(ACTION_CALL_MODULE, MODULE_PACKAGE + "activitylauncher.activities.ActionCallModule");
            aMap.put(ACTION_EMAIL_MODULE, MODULE_PACKAGE + "activitylauncher.activities.ActionEmailModule");
            aMap.put(ACTION_MAP_MODULE, MODULE_PACKAGE + "activitylauncher.activities.ActionMapModule");
            aMap.put(BOOKMARKS_MODULE, MODULE_PACKAGE + "lists.bookmarks.BookmarksModule");
            // CUSTOM_MODULE resolves to the home screen module class.
            aMap.put(CUSTOM_MODULE, MODULE_PACKAGE + "hs.HomeScreenModule");
            aMap.put(CUSTOM_PAGE_MODULE, MODULE_PACKAGE + "custompage.CustomPageModule");
            aMap.put(CUSTOM_TEXT_MODULE, MODULE_PACKAGE + "customtext.CustomTextModule");
            // The type "SMQRViewController" resolves to checkin.CheckinModule.
            aMap.put(CHECKIN_MODULE, MODULE_PACKAGE + "checkin.CheckinModule");
            aMap.put(FLEX_MODULE, MODULE_PACKAGE + "dcm.FlexModule");
            aMap.put(FORM_SUBMIT_MODULE, MODULE_PACKAGE + "form.FormSubmitModule");
            // The type "GimbalMgr" resolves to a class in the settings package, next to
            // SettingsModule.
            aMap.put(GIMBAL_MGR, MODULE_PACKAGE + "settings.GimbalSettingsModule");
            aMap.put(MENU_LIST_MODULE, MODULE_PACKAGE + "lists.menulist.MenuListModule");
            aMap.put(PHOTO_GALLERY_LIST_MODULE, MODULE_PACKAGE + "lists.photogallery.PhotoGalleryModule");
            aMap.put(RSS_MODULE, MODULE_PACKAGE + "lists.rssfeed.RssFeedModule");
            aMap.put(REGISTRATION_MODULE, MODULE_PACKAGE + "registration.RegistrationModule");
            aMap.put(SETTINGS_MODULE, MODULE_PACKAGE + "settings.SettingsModule");
            aMap.put(USER_AUTHENTICATION_MODULE, MODULE_PACKAGE + "authentication.AuthenticationModule");
            aMap.put(WEB_APPLET_MODULE, MODULE_PACKAGE + "webapplet.WebAppletModule");
            aMap.put(YOUTUBE_MODULE, MODULE_PACKAGE + "lists.socialmedia.YouTubeModule");


            // The map is wrapped only after every put is done. Because aMap never escapes the
            // block, the unmodifiable view is the only reference, and any later put through
            // MODULE_MAP throws UnsupportedOperationException.
            MODULE_MAP = Collections.unmodifiableMap(aMap);
        }
    }

    /**
     * DynamicContentManager (DCM) types.
     */
    public static final class DCMTypes {

        /**
         * AugmentedReality and LocationsList serve both as FLEX_MODULE_MAP keys and as
         * MAP_MODULE_PERMISSIONS keys. SingleItem and StandardList have no entry in
         * FLEX_MODULE_MAP.
         */
        public static final String DCM_TYPE_AUGMENTED_REALITY = "AugmentedReality";
        public static final String DCM_TYPE_LOCATION_LIST = "LocationsList";
        public static final String DCM_TYPE_SINGLE_ITEM = "SingleItem";
        public static final String DCM_TYPE_STANDARD_LIST = "StandardList";

        /**
         * Both maps are assigned exactly once in the static block below, which the final modifier
         * enforces.
         */
        public static final Map<String, String> FLEX_MODULE_MAP;
        public static final Map<String, String> CUSTOM_NATIVE_MODULE_MAP;

        static {
            // Reading MCDModuleTypes.MODULE_PACKAGE here initializes MCDModuleTypes first, so the
            // prefix is always set before these names are built.
            Map<String, String> mapFlex = new HashMap<>();
            // For example, "AugmentedReality" becomes MODULE_PACKAGE + "dcm.FlexModuleAR", the
            // same string the outer table stores for "FlexModuleAugmentedReality".
            mapFlex.put(DCM_TYPE_AUGMENTED_REALITY, MCDModuleTypes.MODULE_PACKAGE + "dcm.FlexModuleAR");
            mapFlex.put(DCM_TYPE_LOCATION_LIST, MCDModuleTypes.MODULE_PACKAGE + "dcm.FlexModuleLL");
            FLEX_MODULE_MAP = Collections.unmodifiableMap(mapFlex);

            // This map has one entry keyed by the MCD name "CustomNative", not by a DCM type, and
            // it is read only by the CustomNative entry of the outer table.
            Map<String, String> mapCustomNative = new HashMap<>();
            mapCustomNative.put(MCDModuleTypes.CUSTOM_NATIVE_MODULE, MCDModuleTypes.MODULE_PACKAGE + "customnative.CustomNativeModule");
            CUSTOM_NATIVE_MODULE_MAP = Collections.unmodifiableMap(mapCustomNative);
        }

    }
}
