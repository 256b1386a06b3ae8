package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.ui.views.ComponentConstants;

/**
 * A component of a REST page: a fragment that loads, shows and sends REST data as its config's
 * actions say, and answers the page's ComponentEvents.
 */
public interface Component {

    /** Takes the component's config; called before the fragment is created. */
    void setConfiguration(ConfigRESTComponent configRestComponent);

    /** Takes the page's arguments: "content_values", "url_args" and "loaded_page_id". */
    void setArguments(Bundle args);

    void onEventMainThread(ComponentEvent event);

    /** Sends the config's delete action. */
    void processDeleteAction();

    String getComponentId();

    void startLoading();

    void stopLoading();

    /** Shows the empty view in place of the data while there is none. */
    void showEmptyView();

    void showComponentView();

    /** Runs the current action's REST call off the main thread. */
    void loadData();

    /** Runs the action the triggers (the component's own when null) start for the component type. */
    void performClickAction(ComponentConstants.ComponentType componentType, ConfigRESTActionTriggers configRestActionTriggers);

    /** The values the component's actions send. */
    ContentValues getContentValues();

    ContentValues getArgumentContentValues();

    Fragment getFragment();

    View getCanvas();

    void reset();
}
