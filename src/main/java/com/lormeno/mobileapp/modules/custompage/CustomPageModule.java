package com.lormeno.mobileapp.modules.custompage;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.framework.Component;
import com.lormeno.mobileapp.components.framework.ComponentUtilities;
import com.lormeno.mobileapp.components.framework.DetailComponent;
import com.lormeno.mobileapp.components.framework.InputComponent;
import com.lormeno.mobileapp.components.framework.ListComponent;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The CustomPage module: shows the REST pages of its module config ("pages", each with an "id",
 * a "type" of RESTPage or RESTInputPage and its "components"), starting with the page the
 * config's "rootView" names. One instance shows one page, its components one under another (a
 * "list" component takes the room left); a component's GOTO opens another page on top of it,
 * and DISMISS closes its page.
 */
public class CustomPageModule extends SmartModuleBase {
    private static final String KEY_VIEW_NAME = "key_view_name";
    private static final String KEY_CONTENT_VALUES = "content_values";
    private static final String KEY_URL_ARGS = "url_args";
    private static final String TYPE_LIST = "list";

    /** Counts the input pages dismissed: pages that loaded before the last one load again. */
    private static int sDataVersion;

    private final EventBus mEventBus = EventBus.getDefault();
    /** The page's components by id, and the data version each last loaded at. */
    private final Map<String, ConfigRESTComponent> mComponents = new LinkedHashMap<>();
    private final Map<String, Integer> mLoadedVersions = new HashMap<>();
    private int[] mContainerIds;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the page's components go into its view, which is there from now on
        if (savedInstanceState == null) {
            inflateModuleFragment();
        }
    }

    @Override
    protected void inflateModuleFragment() {
        JSONObject page = getPageConfig();
        JSONArray components = (page != null) ? page.optJSONArray("components") : null;
        if (components == null) {
            DebugLog.d("no page " + getPageId());
            return;
        }
        LinearLayout layout = new LinearLayout(mSmartActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ((ViewGroup) getView().findViewById(R.id.view_content)).addView(layout);
        if (mContainerIds == null) {
            mContainerIds = new int[components.length()];
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < components.length(); i++) {
            JSONObject json = components.optJSONObject(i);
            ConfigRESTComponent config = new ConfigRESTComponent((json != null) ? json : new JSONObject(), false);
            FrameLayout container = new FrameLayout(mSmartActivity);
            if (mContainerIds[i] == 0) {
                mContainerIds[i] = View.generateViewId();
            }
            container.setId(mContainerIds[i]);
            boolean isList = TYPE_LIST.equals(config.componentType);
            layout.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    isList ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, isList ? 1 : 0));
            // shown again after back: its component fragment is still there
            if (getChildFragmentManager().findFragmentById(mContainerIds[i]) == null) {
                Component component = createComponent(config, page.optString("type"));
                component.setArguments(getComponentArguments());
                component.setConfiguration(config);
                transaction.add(mContainerIds[i], component.getFragment());
                mComponents.put(config.componentId, config);
            }
        }
        transaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        mEventBus.register(this);
    }

    @Override
    public void onStop() {
        mEventBus.unregister(this);
        super.onStop();
    }

    /**
     * GOTO opens the page asked for on top, DISMISS closes this page, and a component that
     * starts is told to load when it has not yet, or loaded before an input page was dismissed
     * or was REFUSED (a 401, whose login then opens).
     */
    public void onEventMainThread(PageEvent event) {
        if (event == null || !mComponents.containsKey(event.senderId)) {
            return;
        }
        DebugLog.d(getPageId(), event.type, event.senderId);
        switch (event.type) {
            case PageEvent.GOTO:
                openPage(event.data);
                break;
            case PageEvent.DISMISS:
                if (event.data.bInputPage) {
                    sDataVersion++;
                }
                if (!isModuleRootFragment()) {
                    mSmartActivity.getSupportFragmentManager().popBackStack();
                }
                break;
            case PageEvent.STARTED:
                Integer loadedVersion = mLoadedVersions.get(event.senderId);
                ConfigRESTComponent config = mComponents.get(event.senderId);
                if ((loadedVersion == null || loadedVersion != sDataVersion) && ComponentUtilities.getLoadConfigDataAction(config) != null) {
                    mLoadedVersions.put(event.senderId, sDataVersion);
                    // 0 loads; 1 has a list load again from its first page
                    int type = (loadedVersion != null && TYPE_LIST.equals(config.componentType)) ? 1 : 0;
                    mEventBus.post(new ComponentEvent(getPageId(), type, new ComponentEvent.ComponentEventData(event.senderId, null)));
                }
                break;
            case PageEvent.REFUSED:
                mLoadedVersions.remove(event.senderId);
                break;
            default:
                break;
        }
    }

    private void openPage(PageEvent.PageEventData data) {
        Bundle args = new Bundle();
        args.putString("key_mboId", mSelectedMboId);
        args.putString(KEY_VIEW_NAME, data.pageId);
        args.putParcelable(KEY_CONTENT_VALUES, data.contentValues);
        args.putParcelable(KEY_URL_ARGS, data.urlArgs);
        CustomPageModule page = new CustomPageModule();
        page.setArguments(args);
        mSmartActivity.launchModuleContainer(page, true);
    }

    /**
     * The page's values and URL arguments; the root page's components also get the module id.
     */
    private Bundle getComponentArguments() {
        Bundle args = new Bundle();
        Bundle pageArgs = getArguments();
        if (pageArgs != null) {
            args.putParcelable(KEY_CONTENT_VALUES, pageArgs.getParcelable(KEY_CONTENT_VALUES));
            args.putParcelable(KEY_URL_ARGS, pageArgs.getParcelable(KEY_URL_ARGS));
        }
        if (isModuleRootFragment()) {
            args.putString("loaded_page_id", getModuleId());
        }
        return args;
    }

    private static Component createComponent(ConfigRESTComponent config, String pageType) {
        if (ModuleConstants.MCDModuleTypes.REST_INPUT_PAGE.equals(pageType)) {
            return new InputComponent();
        }
        return TYPE_LIST.equals(config.componentType) ? ListComponent.newInstance() : new DetailComponent();
    }

    /**
     * The page this instance shows: the one its arguments name, else the module config's root.
     */
    private String getPageId() {
        String pageId = (getArguments() != null) ? getArguments().getString(KEY_VIEW_NAME) : null;
        return (TextUtils.isEmpty(pageId) && mModuleConfigJO != null) ? mModuleConfigJO.optString(AppUtility.ROOT_VIEW) : pageId;
    }

    private JSONObject getPageConfig() {
        JSONArray pages = (mModuleConfigJO != null) ? mModuleConfigJO.optJSONArray("pages") : null;
        for (int i = 0; pages != null && i < pages.length(); i++) {
            JSONObject page = pages.optJSONObject(i);
            if (page != null && page.optString("id").equals(getPageId())) {
                return page;
            }
        }
        return null;
    }
}
