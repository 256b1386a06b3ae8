package com.lormeno.mobileapp.authentication.types;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationListener;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Makes the handler of a login module's logins from its auth type.
 */
public final class AuthenticationTypeFactory {

    public static final String AUTH_TYPE_OAUTH = "OAuth";

    private AuthenticationTypeFactory() {
    }

    /**
     * An OauthAuthentication for "OAuth"; for any other type, "websession" included (its login
     * screen keeps and resends the credentials), a BasicAuthentication that reads the token
     * under tokenKey.
     */
    public static AuthenticationListener getAuthentication(SmartModuleActivity activity, OnModuleLoaderStateChange module,
                                                           boolean launchFromSplash, boolean syncService, String authType,
                                                           String tokenKey, ConfigJsonModuleData moduleData) {
        DebugLog.method(7, authType, tokenKey);
        if (AUTH_TYPE_OAUTH.equals(authType)) {
            return new OauthAuthentication(activity, module, launchFromSplash, syncService, moduleData.id, moduleData);
        }
        return new BasicAuthentication(activity, module, launchFromSplash, syncService, tokenKey);
    }
}
