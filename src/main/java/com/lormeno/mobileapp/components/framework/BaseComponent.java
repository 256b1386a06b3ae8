/*
 * Base fragment for configuration-driven page components: it builds a canvas view from a
 * ConfigRESTComponent, listens on the EventBus for component events, runs REST actions through a
 * loader, and routes the results to bindData or to response-code and dismissal handling.
 * setConfiguration must run before onCreate, which copies the config into the ComponentData that
 * ids, loads and actions all read. Bus events and clicks both end by setting
 * mComponentData.configDataAction and calling loadData. onLoadFinished then reads that same action
 * to choose between binding data and dismissing the page. Subclasses supply bindData, clear and
 * reset, and may mark themselves as input components.
 */
package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

public abstract class BaseComponent extends Fragment implements Component, LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {
    protected SmartModuleActivity mSmartActivity;
    protected FrameLayout mFrameLayout;
    protected View mComponentView;
    protected View mEmptyView;
    protected View mProgressView;
    protected CanvasViewInterface mCanvasView;
    protected EventBus mEventBus = EventBus.getDefault();
    /**
     * Width and height are filled in by createContainerView before the empty view is created with
     * them, and they stay 0 when no config is set.
     */
    protected int mHeight;
    protected int mWidth;
    protected ConfigRESTComponent mComponentConfig;
    protected ComponentData mComponentData;
    /**
     * Field values for actions come from this mapper, and showEmptyView only swaps to the empty
     * view while it is null.
     */
    protected RESTHttpResponseFromJsonObject mItemMapper;
    /**
     * Comes from the "loaded_page_id" argument; it chooses between the up and flyout icons in
     * onStart and is passed to the canvas factory.
     */
    private String mLoadedPageId;
    /**
     * Records which of the component and empty views is visible, so each cross-fade runs only on a
     * real change.
     */
    protected boolean bComponentViewShowing = true;

    @Override
    public void setConfiguration(ConfigRESTComponent configRestComponent) {
        DebugLog.method(7, configRestComponent);
        // onCreate copies this reference into mComponentData, so a config set after onCreate is
        // not seen by loading or getComponentId.
        mComponentConfig = configRestComponent;
    }

    @Override
    public void onAttach(Context context) {
        DebugLog.method(7, context);
        super.onAttach(context);
        // Only a SmartModuleActivity host is kept, and it is asked to rebuild its options menu for
        // this fragment.
        if (context instanceof SmartModuleActivity) {
            mSmartActivity = (SmartModuleActivity) context;
            mSmartActivity.supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.method(7, savedInstanceState);
        super.onCreate(savedInstanceState);
        // A new ComponentData is made on each onCreate, and the page values, URL arguments and
        // page id are read from the fragment arguments.
        mComponentData = new ComponentData();
        mComponentData.configDataComponent = mComponentConfig;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mComponentData.pageContentValues = bundle.getParcelable("content_values");
            mComponentData.configDataRequestUrlArgs = bundle.getParcelable("url_args");
            mLoadedPageId = bundle.getString("loaded_page_id");
        }
        DebugLog.d(mComponentData.pageContentValues);
        DebugLog.d(mComponentData.configDataRequestUrlArgs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.component_layout, null);
        mFrameLayout = (FrameLayout) v.findViewById(R.id.frameLayout);
        // The current mComponentView is passed in and returned unchanged when no config is set, so
        // this only builds a canvas when a config exists.
        mComponentView = createContainerView(inflater, container, savedInstanceState, mComponentView);
        if (mComponentView != null) {
            ComponentUtilities.setupComponentTheme(mComponentView, mComponentData);
            mFrameLayout.addView(mComponentView);
        }
        // The empty view is made after the container because createContainerView computes the
        // mWidth and mHeight it uses.
        mEmptyView = ComponentUtilities.createEmptyView(mSmartActivity, mFrameLayout, this, mWidth, mHeight, mComponentData);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar icon is changed only when the page was opened with a page id and both the
        // activity and its toolbar exist.
        if (!TextUtils.isEmpty(mLoadedPageId) && mSmartActivity != null && mSmartActivity.getSmartToolbar() != null) {
            UpIconWrapper upIconWrapper = mSmartActivity.getSmartToolbar().getUpIconWrapper();
            if (upIconWrapper != null) {
                boolean bIsModuleFromFlyoutOrBottomNav = LaunchedModules.getInstance().isModuleFromFlyoutOrBottomNav(mLoadedPageId);
                if (bIsModuleFromFlyoutOrBottomNav) {
                    upIconWrapper.showFlyoutIcon(true);
                } else {
                    upIconWrapper.showUpIcon();
                }
            }
        }
        // registerSticky also delivers the latest sticky events of the subscribed types right
        // away, so a load event posted before this start still reaches the component.
        mEventBus.registerSticky(this);
        PageEvent.PageEventData pageEventData = new PageEvent.PageEventData(getComponentId());
        // Announces that this component has started, using its id as both sender and data.
        PageEvent pageEvent = new PageEvent(getComponentId(), PageEvent.STARTED, pageEventData);
        //set the current page id to this
        mEventBus.post(pageEvent);
    }

    @Override
    public void onStop() {
        // Pairs with the registerSticky in onStart, so no events are received while the fragment
        // is stopped.
        mEventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // EventBus Implementation Methods

    @Override
    public void onEventMainThread(ComponentEvent event) {
        DebugLog.method(7, event, AppUtility.getThreadInfo());
        if (event != null) {
            switch (event.type) {
                case 0:
                    // load data with the component's load action
                    if (mComponentData != null) {
                        if (!ComponentUtilities.processEvent(event, getComponentId()))
                            break;
                        // Replaces whatever action was current with the config's load action,
                        // which the loader then runs.
                        mComponentData.configDataAction = ComponentUtilities.getLoadConfigDataAction(mComponentData.configDataComponent);
                        loadData();
                    }
                    break;
                case 2:
                    dismissPage();
                    break;
                case 3: {
                    // action changed
                    if (mComponentData == null) break;// do not allow any changes if component data is null
                    if (!ComponentUtilities.processEvent(event, getComponentId()))
                        break;
                    // The new action comes from the event payload. The reply is a type 3 event
                    // from this component whose data holds the original sender id and the current
                    // field values.
                    mComponentData.configDataAction = (ConfigRESTAction) event.getData().object;
                    ContentValues contentValues = getContentValues();
                    ComponentEvent.ComponentEventData componentEventData = new ComponentEvent.ComponentEventData(event.senderId, contentValues);
                    ComponentEvent componentEvent = new ComponentEvent(getComponentId(), 3, componentEventData);
                    mEventBus.post(componentEvent);
                }
                break;
                case 4:
                    // delete data
                    if (mComponentData == null) break;// do not allow any changes if component data is null
                    if (!ComponentUtilities.processEvent(event, getComponentId()))
                        break;
                    processDeleteAction();
                    break;
                case 5:
                    // submit data
                    if (mComponentData == null) break;// do not allow any changes if component data is null
                    if (!ComponentUtilities.processEvent(event, getComponentId()))
                        break;
                    // A submit runs only when the config defines a submit action. Field values are
                    // captured before the required-field check, so they are stored even when the
                    // submit is refused.
                    ConfigRESTAction configDataAction = ComponentUtilities.getSubmitConfigDataAction(mComponentConfig);
                    if (configDataAction != null) {
                        mComponentData.configDataAction = configDataAction;
                        mComponentData.componentContentValues = getContentValues();
                        // mCanvasView is assigned only in createContainerView when a config
                        // exists.
                        if (mCanvasView.requiredFieldsReady()) {
                            loadData();
                        } else {
                            AppUtility.showError(mSmartActivity, R.string.Please_fill_all_fields);
                        }
                    }
                    break;
                case 6:
                    // reset the component
                    if (mComponentData == null) break;// do not allow any changes if component data is null
                    if (!ComponentUtilities.processEvent(event, getComponentId()))
                        break;
                    reset();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A global flag turns off fragment transition animations for every component.
        if (AnimationUtilities.sDisableFragmentAnimations) {
            return AnimationUtilities.disableTransitionAnimation();
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void processDeleteAction() {
        // Nothing happens when the config has no DELETE action; otherwise the current field values
        // are sent with it.
        ConfigRESTAction configDataAction = ComponentUtilities.getDeleteConfigDataAction(mComponentConfig, "DELETE");
        if (configDataAction != null) {
            mComponentData.configDataAction = configDataAction;
            mComponentData.componentContentValues = getContentValues();
            loadData();
        }
    }

    @Override
    public String getComponentId() {
        return ComponentUtilities.getComponentId(mComponentData);
    }

    @Override
    public void startLoading() {
        mSmartActivity.showProgressSpinner();
    }

    @Override
    public void stopLoading() {
        mSmartActivity.hideProgressSpinner();
    }

    @Override
    public void showEmptyView() {
        // The empty view replaces the component view only while the component view is showing, an
        // empty view exists and no item mapper is set.
        if (bComponentViewShowing) {
            if (mEmptyView != null && mItemMapper == null) {
                AnimationUtilities.crossFade(mEmptyView, mComponentView);
                bComponentViewShowing = false;
            }
        }
    }

    @Override
    public void showComponentView() {
        if (!bComponentViewShowing) {
            if (mEmptyView !=null) {
                AnimationUtilities.crossFade(mComponentView, mEmptyView);
                bComponentViewShowing = true;
            }
        }
    }

    protected void dataUploadError() {
        DebugLog.method(7);
        stopLoading();
        AppUtility.showError(mSmartActivity, R.string.rest_data_upload_error);
    }

    protected void dataLoadError() {
        DebugLog.method(7);
        stopLoading();
        AppUtility.showError(mSmartActivity, R.string.rest_data_load_error);
    }

    @Override
    public void loadData() {
        DebugLog.method(7);
        final LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses loader 0 if it still exists, and forceLoad starts a load either way.
        // onLoadFinished destroys loader 0, so the next call builds a fresh loader from the
        // current mComponentData.
        loaderManager.initLoader(0, null, this).forceLoad();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The loader is built from mComponentData, whose action and field values were set just
        // before loadData was called.
        return ComponentUtilities.getDataLoader(this, id, mComponentData);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        DebugLog.method(7, loader, data);
        if (loader != null && loader.getId() == 0) {
            // Loader 0 is destroyed first so that the next loadData creates a new loader instead
            // of redelivering this result.
            getLoaderManager().destroyLoader(0);
            stopLoading();
            // The component view is shown before binding, and the showEmptyView at the end swaps
            // back only if the mapper is still null.
            showComponentView();
            if (data instanceof ComponentData) {
                ComponentData componentData = (ComponentData) data;
                // On success, a DISMISS, SUBMIT or DELETE action has already been handled by
                // checkConfigDataAction, so only then is the status code processed here. Any other
                // action binds the data.
                if (ComponentUtilities.isSuccessfulTransaction(componentData)) {
                    if (!checkConfigDataAction(componentData)) {
                        bindData(componentData);
                    } else {
                        ResponseCodeHandler.processResponseStatusCode(getActivity(), componentData.responseStatusCode);
                    }
                } else {

                    // On failure, a dismissing action has already reported the error through
                    // checkConfigDataAction. Otherwise an authentication error is handled first,
                    // and if it is not one, the status code is processed.
                    if (checkConfigDataAction(componentData) == false) {

                        if (!ComponentUtilities.handleAuthenticationError(mSmartActivity, componentData, mEventBus)) {
                            ResponseCodeHandler.processResponseStatusCode(getActivity(), componentData.responseStatusCode);
                        }
                    }
                }
            } else {
                // A result that is not a ComponentData is reported as a load error.
                dataLoadError();
            }
            showEmptyView();
        }
    }

    /**
     * Returns true only for DISMISS, SUBMIT or DELETE, after acting on the result. Success
     * dismisses the page, with SUBMIT also reporting its status code first, while failure goes
     * through authentication handling or the status code. For example, a successful DELETE
     * dismisses the page and returns true, while a REST action returns false and does nothing.
     */
    private boolean checkConfigDataAction(ComponentData data) {
        DebugLog.method(5, data);
        boolean bResult = false;
        if (mComponentData != null && mComponentData.configDataAction != null && mComponentData.configDataAction.actionType != null) {
            switch (mComponentData.configDataAction.actionType) {
                case "DISMISS":
                case "SUBMIT":
                case "DELETE":
                    if (ComponentUtilities.isSuccessfulTransaction(data)) {
                        if ("SUBMIT".equals(mComponentData.configDataAction.actionType)) {
                            ResponseCodeHandler.processResponseStatusCode(getActivity(), data.responseStatusCode);
                        }
                        dismissPage();
                    } else {
                        if (!ComponentUtilities.handleAuthenticationError(mSmartActivity, data, mEventBus)) {
                            ResponseCodeHandler.processResponseStatusCode(getActivity(), data.responseStatusCode);
                        }
                    }
                    bResult = true;
                    break;
                default:
                    break;
            }
        }
        DebugLog.method(6, bResult);
        return bResult;
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        DebugLog.method(7, loader);
        stopLoading();
        // Only a reset of the started loader 0 counts as a load error; the spinner is hidden in
        // every case.
        if (loader != null && loader.isStarted() && loader.getId() == 0) {
            dataLoadError();
        }
    }

    @Override
    public void onClick(View v) {
        DebugLog.method(7, v);
        // Only views that implement ViewInterface trigger the click processing.
        if (v instanceof ViewInterface) {
            ViewInterface button = (ViewInterface) v;
            ComponentUtilities.processClick(mSmartActivity, this, button, mComponentData, getContentValues(), mEventBus);
        }
    }

    @Override
    public void performClickAction(ComponentConstants.ComponentType componentType, ConfigRESTActionTriggers configRestActionTriggers) {
        DebugLog.method(7, componentType, configRestActionTriggers);
        // When no triggers are passed, the component's own configured triggers are used.
        if (mComponentConfig != null && configRestActionTriggers == null) {
            configRestActionTriggers = mComponentConfig.actionTriggers;
        }
        if (configRestActionTriggers != null) {
            ConfigRESTAction configRestAction = ComponentUtilities.getClickAction(componentType, configRestActionTriggers);
            if (configRestAction != null) {
                mComponentData.configDataAction = configRestAction;
                mComponentData.componentContentValues = getContentValues();
                DebugLog.d(mComponentData);
                // SUBMIT, REST and DELETE load only after the canvas confirms that its required
                // fields are filled. Action types not listed here do nothing, apart from the
                // action and field values already stored above.
                switch (configRestAction.actionType) {
                    case "SUBMIT":
                    case "REST":
                    case "DELETE":
                        if (mCanvasView.requiredFieldsReady()) {
                            loadData();
                        } else {
                            AppUtility.showError(mSmartActivity, R.string.Please_fill_all_fields);
                        }
                        break;
                    case "DISMISS":
                        dismissPage();
                        break;
                    case "GOTO":
                        ComponentUtilities.goToPage(mComponentData, mEventBus);
                        break;
                }
            }
        }
    }

    @Override
    public ContentValues getContentValues() {
        DebugLog.method(7);
        // This returns the same mapper values as getArgumentContentValues, and both return null
        // until a mapper is set.
        if (mItemMapper != null) {
            return mItemMapper.getFieldsContentValues();
        } else {
            return null;
        }
    }

    @Override
    public ContentValues getArgumentContentValues() {
        DebugLog.method(7);
        if (mItemMapper != null) {
            return mItemMapper.getFieldsContentValues();
        } else {
            return null;
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View getCanvas() {
        return mCanvasView.getCanvas();
    }

    private void dismissPage() {
        DebugLog.method(7);
        // clear the component if it is the middle of submitting a change
        if (isInputComponent() && mComponentData != null && mComponentData.configDataAction != null && mComponentData.configDataAction.httpRequest != null) {
            if ("POST".equals(mComponentData.configDataAction.httpRequest.requestVerb)) {
                clear();
            }
        }
        ComponentUtilities.dismissPage(mEventBus, getComponentId(), isInputComponent());
    }

    /**
     * Subclasses return true to be cleared on POST dismissal and to have dismissPage treat them as
     * input components.
     */
    protected boolean isInputComponent() {
        return false;
    }

    protected View createContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View componentView) {
        DebugLog.method(7, inflater, container, savedInstanceState, componentView);
        if (mComponentConfig != null) {

            // The usable area is scaled by the theme's fractions. For example, a width of 0.5 with
            // a usable width of 1080 gives 540, and the cast truncates any fraction.
            mWidth = AppConstants.USABLE_WIDTH;
            mHeight = AppConstants.USABLE_HEIGHT;

            ConfigJsonThemeData themeData = mComponentConfig.componentTheme;
            if (themeData != null) {
                mWidth = (int) (themeData.width * mWidth);
                mHeight = (int) (themeData.height * mHeight);
            }
            // The canvas is built with a transparent background and given this fragment as its
            // button listener, so its clicks reach onClick.
            CanvasViewInterface canvasView = CanvasViewFactory.getView(mSmartActivity, mLoadedPageId, mComponentConfig, mComponentData.pageContentValues, mWidth, mHeight, new ColorDrawable(Color.TRANSPARENT), true);
            mCanvasView = canvasView;
            canvasView.setButtonListeners(this);
            return canvasView.getView();
        }
        return componentView;
    }

    /**
     * Called only after a successful load whose action is not DISMISS, SUBMIT or DELETE.
     */
    protected abstract void bindData(ComponentData componentData);

    /**
     * Called by dismissPage for input components whose current action is a POST.
     */
    public abstract void clear();

    @Override
    public abstract void reset();
}
