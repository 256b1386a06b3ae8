package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTContentRequest;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTResponseJson;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonArray;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionSequence;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What REST page components share: their actions from the config, their REST call, the events
 * they send the page, and their empty view.
 */
public class ComponentUtilities {
    private static final String TRIGGER_LOAD = "LOAD";
    private static final String TRIGGER_CLICK = "CLICK";
    private static final String TRIGGER_DELETE = "DELETE";

    /**
     * Gives the view the background colour of the component's theme, if it has one.
     */
    public static void setupComponentTheme(View view, ComponentData componentData) {
        ConfigRESTComponent config = (componentData != null) ? componentData.configDataComponent : null;
        if (view != null && config != null && config.componentTheme != null && !TextUtils.isEmpty(config.componentTheme.colorBg)) {
            view.setBackgroundColor(ColorUtils.parseMCDColor(config.componentTheme.colorBg));
        }
    }

    /**
     * Adds the view shown in place of the component's data while there is none (hidden until
     * then) to the frame layout, at the size given (all of it for 0).
     */
    public static View createEmptyView(SmartModuleActivity activity, FrameLayout frameLayout, View.OnClickListener listener,
                                       int width, int height, ComponentData componentData) {
        TextView emptyView = new TextView(activity);
        emptyView.setText(R.string.rest_no_data);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        if (frameLayout != null) {
            frameLayout.addView(emptyView, new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return emptyView;
    }

    /**
     * The first action of the component's LOAD trigger, or null.
     */
    public static ConfigRESTAction getLoadConfigDataAction(ConfigRESTComponent config) {
        ConfigRESTActionSequence sequence = getSequence((config != null) ? config.actionTriggers : null, TRIGGER_LOAD);
        return (sequence != null) ? sequence.actions[0] : null;
    }

    /**
     * The first SUBMIT action of the component's CLICK trigger, or null.
     */
    public static ConfigRESTAction getSubmitConfigDataAction(ConfigRESTComponent config) {
        return findAction(config, TRIGGER_CLICK, "SUBMIT");
    }

    /**
     * The first action of the component's DELETE trigger with that action type, or null.
     */
    public static ConfigRESTAction getDeleteConfigDataAction(ConfigRESTComponent config, String actionType) {
        return findAction(config, TRIGGER_DELETE, actionType);
    }

    /**
     * The load action sent to the next page's URL; null without a load action.
     */
    public static ConfigRESTAction getPaginationConfigDataAction(ConfigRESTAction loadAction, String nextPageUrl) {
        return (loadAction != null) ? new ConfigRESTAction(loadAction, nextPageUrl) : null;
    }

    /**
     * The first action the triggers start for a click on that component type: the DELETE
     * trigger's for a delete button, else the CLICK trigger's; null when there is none.
     */
    public static ConfigRESTAction getClickAction(ComponentConstants.ComponentType componentType, ConfigRESTActionTriggers triggers) {
        ConfigRESTActionSequence sequence = getSequence(triggers,
                componentType == ComponentConstants.ComponentType.btn_rest_delete ? TRIGGER_DELETE : TRIGGER_CLICK);
        return (sequence != null) ? sequence.actions[0] : null;
    }

    public static String getComponentId(ComponentData componentData) {
        return (componentData != null && componentData.configDataComponent != null) ? componentData.configDataComponent.componentId : null;
    }

    /**
     * True when the event is for the component: it names it, or names none.
     */
    public static boolean processEvent(ComponentEvent event, String componentId) {
        ComponentEvent.ComponentEventData data = event.getData();
        return data == null || TextUtils.isEmpty(data.componentId) || data.componentId.equals(componentId);
    }

    /**
     * Runs the action a click on the button starts: the button's own triggers, else the
     * component's.
     */
    public static void processClick(SmartModuleActivity activity, Component component, ViewInterface button,
                                    ComponentData componentData, ContentValues contentValues, EventBus eventBus) {
        ComponentConstants.ComponentType type = ComponentConstants.ComponentType.btn_custom;
        try {
            type = ComponentConstants.ComponentType.valueOf(button.getDataType());
        } catch (IllegalArgumentException | NullPointerException e) {
            DebugLog.d("no component type " + button.getDataType());
        }
        component.performClickAction(type, button.getActionTriggers());
    }

    /**
     * Asks the page host to open the GOTO action's page with the component's values.
     */
    public static void goToPage(ComponentData componentData, EventBus eventBus) {
        PageEvent.PageEventData data = new PageEvent.PageEventData(getComponentId(componentData));
        data.pageId = componentData.configDataAction.pageId;
        data.contentValues = componentData.componentContentValues;
        data.urlArgs = componentData.configDataAction.requestUrlArgs;
        eventBus.post(new PageEvent(data.componentId, PageEvent.GOTO, data));
    }

    /**
     * Asks the page host to close the component's page; after an input page the pages below
     * load their data again.
     */
    public static void dismissPage(EventBus eventBus, String componentId, boolean isInputComponent) {
        PageEvent.PageEventData data = new PageEvent.PageEventData(componentId);
        data.bInputPage = isInputComponent;
        eventBus.post(new PageEvent(componentId, PageEvent.DISMISS, data));
    }

    /**
     * A loader that sends the component data's action off the main thread and gives back the
     * component data with the answer, or null when no answer came.
     */
    public static Loader<Object> getDataLoader(Component component, int id, ComponentData componentData) {
        return new DataLoader(component.getFragment().getActivity(), componentData);
    }

    /**
     * True for an answered call with a 2xx status that could be read.
     */
    public static boolean isSuccessfulTransaction(ComponentData componentData) {
        return componentData != null && componentData.error == null
                && componentData.responseStatusCode >= HttpURLConnection.HTTP_OK
                && componentData.responseStatusCode < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    /**
     * After a 401, tells the page host that the component loads again when it next starts, and
     * opens the login module: the OAuth one whose settings are stored, else the app config's
     * first OAuth one, else its first; returns true, or false for any other status or when the
     * app has none.
     */
    public static boolean handleAuthenticationError(SmartModuleActivity activity, ComponentData componentData, EventBus eventBus) {
        if (activity == null || componentData == null || componentData.responseStatusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
            return false;
        }
        AndroidAppConfigJsonData appConfig = AppConfigDataPrefs.getInstance(activity).getAppConfigDataFromPrefs();
        ConfigJsonModuleData authModule = AuthenticationManager.getOAuthProperties(activity);
        boolean bStored = authModule != null;
        for (int i = 0; !bStored && appConfig != null && i < appConfig.modulesConfigData.length; i++) {
            ConfigJsonModuleData module = appConfig.modulesConfigData[i];
            if (ModuleConstants.MCDModuleTypes.USER_AUTHENTICATION_MODULE.equals(module.dataType)
                    && (authModule == null || "OAuth".equalsIgnoreCase(module.authType) && !"OAuth".equalsIgnoreCase(authModule.authType))) {
                authModule = module;
            }
        }
        if (authModule == null) {
            return false;
        }
        DebugLog.d("401: opening " + authModule.id);
        String componentId = getComponentId(componentData);
        eventBus.post(new PageEvent(componentId, PageEvent.REFUSED, new PageEvent.PageEventData(componentId)));
        activity.openModule(authModule.id, false);
        return true;
    }

    /**
     * The field components in the view, in order.
     */
    static List<ViewInterface> getFields(View view) {
        List<ViewInterface> fields = new ArrayList<>();
        if (view instanceof ViewInterface) {
            fields.add((ViewInterface) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields.addAll(getFields(((ViewGroup) view).getChildAt(i)));
            }
        }
        return fields;
    }

    private static ConfigRESTActionSequence getSequence(ConfigRESTActionTriggers triggers, String trigger) {
        ConfigRESTActionSequence sequence = (triggers != null) ? triggers.getActionSequence(trigger) : null;
        return (sequence != null && sequence.actions.length > 0) ? sequence : null;
    }

    private static ConfigRESTAction findAction(ConfigRESTComponent config, String trigger, String actionType) {
        ConfigRESTActionSequence sequence = getSequence((config != null) ? config.actionTriggers : null, trigger);
        for (int i = 0; sequence != null && i < sequence.actions.length; i++) {
            if (sequence.actions[i].actionType.equals(actionType)) {
                return sequence.actions[i];
            }
        }
        return null;
    }

    /**
     * Sends the action's call: its URL (a back office path, put behind the back office setting)
     * filled from the page's values, the URL arguments and the component's values, and the
     * component's values as the body.
     */
    private static class DataLoader extends AsyncTaskLoader<Object> {
        private final ComponentData mComponentData;

        DataLoader(Context context, ComponentData componentData) {
            super(context);
            mComponentData = componentData;
        }

        @Override
        public Object loadInBackground() {
            ComponentData data = mComponentData;
            ConfigRESTAction action = data.configDataAction;
            data.responseStatusCode = 0;
            data.dataObject = null;
            data.error = null;
            if (action == null || action.httpRequest == null) {
                return null;
            }
            ContentValues values = new ContentValues();
            if (data.pageContentValues != null) {
                values.putAll(data.pageContentValues);
            }
            if (data.configDataRequestUrlArgs != null) {
                values.putAll(data.configDataRequestUrlArgs.getUrlArgValues(data.pageContentValues));
            }
            if (data.componentContentValues != null) {
                values.putAll(data.componentContentValues);
            }
            ConfigRESTHttpRequest request = new ConfigRESTHttpRequest(action.httpRequest,
                    AppConfigUtility.getServerUrl(getContext(), action.httpRequest.requestUrl));
            RESTResponseJson response = new RESTContentRequest(getContext(), request, values, data.componentContentValues).makeRequest();
            if (response == null) {
                return null;
            }
            data.responseStatusCode = response.responseCode;
            if (response.responseCode < HttpURLConnection.HTTP_OK || response.responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                data.error = new ComponentData.Error(response.responseCode, null);
                return data;
            }
            ConfigRESTView[] views = (data.configDataComponent != null && data.configDataComponent.views != null)
                    ? data.configDataComponent.views : new ConfigRESTView[0];
            try {
                Object json = response.getJsonValue();
                if (json instanceof JSONObject && ((JSONObject) json).optJSONArray(RESTHttpResponseFromJsonArray.ITEMS) != null) {
                    data.dataObject = new RESTHttpResponseFromJsonArray((JSONObject) json, views);
                } else if (json instanceof JSONObject) {
                    data.dataObject = new RESTHttpResponseFromJsonObject((JSONObject) json, views);
                }
            } catch (JSONException e) {
                data.error = new ComponentData.Error(response.responseCode, e);
            }
            return data;
        }
    }
}
