/*
 * Shows REST data as a paginated, pull-to-refresh list inside a fragment, and lets items be opened
 * or deleted. Every load goes through loader id 0: an action is placed in mComponentData, loadData
 * forces the loader, and onLoadFinished either reloads after a delete or passes the result to
 * bindData. bindData stores the latest page and the next-page URL and hands them to the
 * PaginationListView. Reaching the end of the list calls onLoadMoreItems, which builds a
 * pagination action from the original load action and that URL. Event-bus messages start the first
 * load, trigger reloads and answer requests for the selected item's values. setConfiguration must
 * run before onCreate.
 */
package com.lormeno.mobileapp.components.framework;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonArray;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionSequence;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.modules.lists.ListFragmentBase;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.PaginationListView;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * List based Component that loads REST data into a paginated list.
 * 
 */
public class ListComponent extends ListFragmentBase implements Component, LoaderManager.LoaderCallbacks<Object>,
                                                    DialogInterface.OnClickListener, PaginationListView.PaginationListener{


    protected BaseListAdapter mAdapter;

    protected AlertDialog mDeleteAlert;

    protected ConfigRESTComponent mConfigurationDataComponent;
    /**
     * Shared with the loader. bindData replaces it with the ComponentData object returned by the
     * loader, so later code sees the result fields of the last load.
     */
    protected ComponentData mComponentData;

    protected EventBus mEventBus = EventBus.getDefault();

    /**
     * Holds the items of the last successful array response only, not every row shown. It is null
     * before the first such response and after clearData.
     */
    protected List<RESTHttpResponseFromJsonObject> mListItemMapperArrayList;
    protected ContentValues mLoadContentValues;
    /**
     * An empty value means there is no further page. loadData clears it, and bindData sets it from
     * the response.
     */
    protected String mNextPageUrl;

    /**
     * Created lazily on the first long press. onLoadFinished compares it by reference to recognise
     * a delete result.
     */
    protected ConfigRESTAction mDeleteDataAction;
    /**
     * The unpaginated load action. It is the base from which each next-page action is derived.
     */
    protected ConfigRESTAction mLoadDataAction;

    /**
     * Set by a long press. Until then it stays 0, so getContentValues reads the first adapter
     * item.
     */
    protected int mSelectedPosition;

    /**
     * True while the list, not the empty view, is visible. It stops the cross-fades from running
     * twice in the same direction.
     */
    protected boolean bComponentViewShowing = true;

    protected View mEmptyView;

    protected PaginationListView mPaginationListView;

     /**
      * When set, onStart restores this module in LaunchedModules and picks the toolbar navigation
      * icon for it.
      */
     private String mLoadedPageId;

     protected View mSelectedView;

    protected SwipeRefreshLayout mSwipeRefreshLayout;





    /**
     * Use this factory method to create a new instance of this fragment.
     * 
     * @return A new instance of fragment ListComponent.
     */

    public static Component newInstance() {
        DebugLog.method(7);
        // The bundle is empty, so onCreate finds it non-null but reads null for every key.
        Bundle args = new Bundle();
        DebugLog.d(args);
        Component fragment = new ListComponent();
        fragment.setArguments(args);
        return fragment;
    }




    /**
     * Sets the ConfigDataComponent attribute of this component.
     */


    @Override
    public void setConfiguration(ConfigRESTComponent configData) {
        DebugLog.method(7, configData);
        // Only stored here. onCreate copies it into mComponentData and the adapter, so it must be
        // set before the fragment is created.
        mConfigurationDataComponent = configData;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity field may not be set yet on attach. The options menu is rebuilt only
        // when it is.
        if (null != mSmartActivity){
            mSmartActivity.supportInvalidateOptionsMenu();
        }

    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.method(7, savedInstanceState);

        super.onCreate(savedInstanceState);

        // A fresh ComponentData is created on every onCreate, so nothing from an earlier instance
        // carries over.
        mComponentData = new ComponentData();
        
        Bundle args = getArguments();
        DebugLog.d(args);

        if (null != args) {
            mLoadContentValues = args.getParcelable(
                    "content_values");
            // The page content values are kept in mLoadContentValues as well, so setupLoadAction
            // can restore them after bindData has replaced mComponentData.
            mComponentData.pageContentValues = mLoadContentValues;
            mComponentData.configDataRequestUrlArgs =
                    args.getParcelable("url_args");

            mLoadedPageId = args.getString("loaded_page_id");
        }
        mComponentData.configDataComponent = mConfigurationDataComponent;

         //Create the list adapter for this component's configuration.
        mAdapter = new ListAdapter( ListComponent.this, mConfigurationDataComponent);
        // The adapter is built from the configuration set earlier, which is why setConfiguration
        // has to come first.
        setListAdapter(mAdapter);
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.method(7, savedInstanceState);
        super.onActivityCreated(savedInstanceState);
        ListView listView = getListView();
        // A cache colour hint of 0 together with a transparent background lets whatever is behind
        // the list show through while scrolling. The dividers are removed entirely.
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(0);
    }

    @Override
    public void onStart() {
        DebugLog.method(7);
        super.onStart();

        setToolbarBottomNavViewVisibility(mComponentData.configDataComponent.componentId);

        DebugLog.d(">>> ID=" + mConfigurationDataComponent.componentId,
                "type=" + mConfigurationDataComponent.componentType);      

        // Only pages launched with a page id adjust the toolbar. A module opened from the flyout
        // or bottom navigation gets the flyout icon, and any other module gets the up arrow.
        if (! TextUtils.isEmpty(mLoadedPageId)) {
            LaunchedModules.getInstance().restoreCurrentModule(mLoadedPageId);

            if (null != mSmartToolbar) {

                UpIconWrapper upIconWrapper = mSmartToolbar.getUpIconWrapper();
                if (null != upIconWrapper) {

                    if (LaunchedModules.getInstance().isModuleFromFlyoutOrBottomNav(mLoadedPageId)) {
                        upIconWrapper.showFlyoutIcon(true);
                    }
                    else {
                        upIconWrapper.showUpIcon();
                    }
                }
            }
        }


        // Registration has to come before the STARTED post, so replies to it reach this component.
        // onStop unregisters, so events are only handled while the fragment is started.
        mEventBus.register(this);
        //Tell anybody listening that this (List) Component is available
        mEventBus.post(new PageEvent(getComponentId(), PageEvent.STARTED, 
                new PageEvent.PageEventData(getComponentId())));


    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        DebugLog.method(7);
        mEventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        DebugLog.method(7);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog.method(7, outState);
        if (null != outState) {
            DebugLog.d(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public ContentValues getArgumentContentValues() {
        return null;
    }



    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        DebugLog.method(7, position, id, listView, view);
        
    	if(null != mConfigurationDataComponent){
    		if(null != mConfigurationDataComponent.actionTriggers){
    			ConfigRESTActionSequence actionSequence = 
    					mConfigurationDataComponent.actionTriggers.getActionSequence("CLICK");
    			
    			if(null != actionSequence){
    				 // Only the first action of the CLICK sequence is used.
    				 mComponentData.configDataAction = actionSequence.actions[0];
    				 
    				 // Items are opened only after at least one array response has been bound. The
    				 // values passed to the target page come from the tapped item's fields.
    				 if(position >= 0 && null != mListItemMapperArrayList) {
    		        	 RESTHttpResponseFromJsonObject selectedItem = (RESTHttpResponseFromJsonObject)
                                 getListAdapter().getItem(position);
    		             if(null != selectedItem){
    		            	 mComponentData.componentContentValues = selectedItem.getFieldsContentValues();
    		            	 DebugLog.d(mComponentData.componentContentValues);
    		            	 ComponentUtilities.goToPage(mComponentData, mEventBus);
    		             }
    		          }
    			}
    				 
    		}
    	}
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pagination_list_layout, container, false);

        FrameLayout frameLayout = null;
        if(null != view){
        	frameLayout = (FrameLayout)view.findViewById(R.id.frameLayout);
            // The layout's list must use android.R.id.list for the ListFragment base to find it.
            // The same view serves as the PaginationListView.
            mPaginationListView = (PaginationListView)view.findViewById(android.R.id.list);
            mPaginationListView.setPaginationListener(this);

            mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull-to-refresh clears everything and loads from the first page.
                    // startLoading then skips the spinner because the refresh indicator is already
                    // showing.
                    reloadData();
                }
            });
        }
        
        ComponentUtilities.setupComponentTheme(view, mComponentData);

        // The empty view is added to the layout's frame and is cross-faded with the list by
        // showEmptyView and showComponentView.
        mEmptyView = ComponentUtilities.createEmptyView(mSmartActivity, frameLayout, null, mPaginationListView.getWidth(),
                mPaginationListView.getHeight(), mComponentData);

        return view;
    }








    @Override
    public void onEventMainThread(ComponentEvent event) {
        DebugLog.method(7, event, AppUtility.getThreadInfo());
        if (null != event) {

            switch (event.type) {
            //Parent Component/Page Created
                case 0:
                    if (null != mComponentData) {
                        // Only events that processEvent accepts for this component id start the
                        // first load.
                        if (ComponentUtilities.processEvent(event, getComponentId())) {
                            setupLoadAction();
                            loadData();
                        }
                    }
                    break;

                case 1:
                    // Type 1 needs no id check. Every reload clears the rows and starts again from
                    // the first page.
                    reloadData();
                    break;


                //Sender trying to locate if data can be matched with this component
                case 3:
                    if (null != mComponentData) {

                        if (ComponentUtilities.processEvent(event, getComponentId())) {
                            // The reply carries the selected item's field values and is addressed
                            // back to the sender through senderId.
                            ContentValues contentValues = getContentValues();
                            ComponentEvent.ComponentEventData eventData =
                                    new ComponentEvent.ComponentEventData(event.senderId, contentValues);
                            ComponentEvent compEvent = new ComponentEvent(getComponentId(), 3,
                                    eventData);
    
                            mEventBus.post(compEvent);
                        }
                    }
                    break;


            }
            
        }
    }


     private void setupLoadAction() {
        if(null != mComponentData) {
            // The load action is stored in two places: the current action that the loader runs,
            // and mLoadDataAction, from which pagination actions are later derived.
            mComponentData.configDataAction = ComponentUtilities.getLoadConfigDataAction(mComponentData.configDataComponent);
            mLoadDataAction = mComponentData.configDataAction;
            // pageContentValues is restored from the fragment arguments because mComponentData may
            // be the loader's result object by now.
            mComponentData.pageContentValues = mLoadContentValues;
            mLoadDataAction = mComponentData.configDataAction;
        }
      }


    
    @Override
    public ContentValues getContentValues() {
        ContentValues values = null;
        // Reads the item at the position last chosen by a long press, not the last tapped item.
        RESTHttpResponseFromJsonObject selectedItem = (RESTHttpResponseFromJsonObject) getListAdapter().getItem(
                mSelectedPosition);

        if (null != selectedItem) {
            values = selectedItem.getFieldsContentValues();
        }

        return values;
    }




    @Override
    public String getComponentId() {
        return (ComponentUtilities.getComponentId(mComponentData));
    }

    @Override
    public void startLoading() {
        //Don't show spinner if we're doing a pull-to-refresh
        if ( ! mSwipeRefreshLayout.isRefreshing()) {
            mSmartActivity.showProgressSpinner();
        }
    }

    @Override
    public void stopLoading() {
        //Also hide swipe refresh when done
         if ( ! mSwipeRefreshLayout.isRefreshing()) {
         	// A pull-to-refresh shows its own indicator, so only that indicator is cleared and the
         	// progress spinner is left alone.
         	mSmartActivity.hideProgressSpinner();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showEmptyView() {

        // The empty view replaces the list only when the last response held no items and the
        // list shows none from earlier pages. bComponentViewShowing prevents a second cross-fade
        // while it is already showing.
        if ((null == mListItemMapperArrayList || mListItemMapperArrayList.size() < 1) && mAdapter.getCount() < 1) {

            if (bComponentViewShowing) {
                if (null != mEmptyView) {
                    AnimationUtilities.crossFade(mEmptyView, mPaginationListView);
                    bComponentViewShowing = false;
                }
            }
        }

    }

    @Override
    public void showComponentView() {
        // Does nothing unless the empty view is currently showing and exists.
        if (!bComponentViewShowing) {
            if (null != mEmptyView) {
                AnimationUtilities.crossFade(mPaginationListView, mEmptyView);
                bComponentViewShowing = true;
            }
        }
    }

    protected void dismissPage() {
        // The false argument is passed unchanged to dismissPage, together with this component's
        // id.
        ComponentUtilities.dismissPage(mEventBus, getComponentId(), false);
    }

    @Override
    public void performClickAction(ComponentConstants.ComponentType eventType, ConfigRESTActionTriggers actionTriggers) {
        DebugLog.method(7, eventType, actionTriggers);
        
        if ( null != mConfigurationDataComponent) {
          if(null == actionTriggers){
        	  // A null trigger set falls back to the component's configured triggers, which is how
        	  // the delete dialog calls this method.
        	  actionTriggers = mConfigurationDataComponent.actionTriggers;
          }
        }
        
        if(null != actionTriggers){
        	ConfigRESTAction configDataAction = ComponentUtilities.getClickAction(eventType, actionTriggers);
        	if(null != configDataAction){
               mComponentData.configDataAction = configDataAction;
        	
               // The values come from mSelectedPosition, so a SUBMIT, REST or DELETE request
               // carries the long-pressed item's fields.
               mComponentData.componentContentValues = getContentValues();
        	 
        	 
               DebugLog.d(mComponentData);
               switch (configDataAction.actionType) {
               case "DISMISS":
                    dismissPage();
                    break;

               case "SUBMIT":
               case "REST":
                    loadData();
                    break;
                 
               case "DELETE":
                    // The action is swapped for the stored delete action so the reference check in
                    // onLoadFinished treats the result as a delete and reloads the list.
                    mComponentData.configDataAction = mDeleteDataAction;
                    loadData();
                    break;
                 
               case "GOTO":
                    ComponentUtilities.goToPage(mComponentData, mEventBus);
                    break;            

               default:
                  break;
            }	
        	}
        }

    }

    @Override
    public void loadData() {
        DebugLog.method(7);

        // The URL is cleared after onLoadMoreItems has already built its action from it. Any
        // further load-more calls therefore do nothing until bindData stores the next URL.
        mNextPageUrl = "";

        // Uses the default loader (id = 0)
        LoaderManager loaderManager = getLoaderManager();

        // initLoader returns an existing loader 0 if one is still present. onLoadFinished destroys
        // it, so each new load creates a fresh loader from the current mComponentData.
        Loader<Object> loader = loaderManager.initLoader(0, null, this);

        loader.forceLoad();
    }


    /**
     * Reload the data, re-using the {@code Action} that was used to load the data originally.
     */
    private void reloadData() {
        DebugLog.method(7);

        if(null != mComponentData) {
            clearData();
            setupLoadAction();
            loadData();
        }
    }

    private void clearData() {
        // bindData may have replaced mComponentData with a loader result, so the component
        // configuration is put back before the new load.
        mComponentData.configDataComponent = mConfigurationDataComponent;
        if(null != mAdapter) {
            mAdapter.removeAllItems();
        }
        mListItemMapperArrayList = null;
        // Pagination is switched back on, because the last page of the previous load may have
        // turned it off.
        mPaginationListView.setHasMoreItems(true);
        mNextPageUrl = "";
    }

    @Override
    public void onLoadMoreItems() {
        DebugLog.method(7, mNextPageUrl);

        // An empty URL means the last response held no next page, or a load is already running.
        if ( ! TextUtils.isEmpty(mNextPageUrl)) {
            if(null != mComponentData) {
                mComponentData.configDataAction =
                        ComponentUtilities.getPaginationConfigDataAction(mLoadDataAction, mNextPageUrl);
            }

            startLoading();
            loadData();
        }
    }

    protected void dataLoadError() {
        DebugLog.method(7);
        stopLoading();
        AppUtility.showError(mSmartActivity, R.string.rest_data_load_error);
        // A failed load brings no rows: the last page's rows are not added again.
        mPaginationListView.onFinishLoading(false, null);
        showEmptyView();
    }


    protected void bindData(int loaderId, ComponentData componentData) {
        DebugLog.method(7, componentData);
        mComponentData = componentData;

        // Any empty view is faded out first. showEmptyView below fades it back in if no rows
        // remain.
        showComponentView();

        if (ComponentUtilities.isSuccessfulTransaction(mComponentData)) {
            Object dataObject = mComponentData.dataObject;
            if (dataObject instanceof RESTHttpResponseFromJsonArray) {
                RESTHttpResponseFromJsonArray responseFromJsonArray = (RESTHttpResponseFromJsonArray) dataObject;

                // The list field holds the items of the most recent response. It is what
                // onFinishLoading adds to the rows shown.
                mListItemMapperArrayList = responseFromJsonArray.getResponseFromJsonArray();

                mNextPageUrl = responseFromJsonArray.getNextPaginationUrl();
            } else {
                // Empty data, reset the pagination list
                mNextPageUrl = "";
            }
        } else if (loaderId != 1) {
            //Load error; only reported when we're not loading additional items
            dataLoadError();
            return;
        } else {
            mNextPageUrl = "";
        }

        showEmptyView();
        DebugLog.d(mNextPageUrl);
        // The new page's items are appended by the list view. Example: a page with 20 items and a
        // non-empty next URL gives onFinishLoading(true, those 20), while a last page with an
        // empty next URL gives false and stops further loads.
        mPaginationListView.onFinishLoading(
                !TextUtils.isEmpty(mNextPageUrl), mListItemMapperArrayList);

    }



    /**
     * Instantiate and return a new Loader for the given ID.
     * 
     * @param id The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Each loader receives the current mComponentData, so the action it runs is whichever one
        // was set just before loadData.
        return ComponentUtilities.getDataLoader(this, id, mComponentData);
    }

    /**
     * Called when a previously created loader has finished its load.
     * 
     * @param loader The Loader that has finished.
     * @param data The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        DebugLog.method(7, loader, data);

        if (loader != null) {
        	int loaderId = loader.getId();
            stopLoading();

            // ONLY process the result of our known loader ids
            if (loaderId == 0 || loaderId == 1) {
                LoaderManager loaderManager = getLoaderManager();
                // Destroying the loader here means the next initLoader call builds a new one
                // through onCreateLoader.
                loaderManager.destroyLoader(0);

                if (data instanceof ComponentData) {
                    ComponentData componentData = (ComponentData) data;

                    // A delete result is recognised by reference equality with mDeleteDataAction.
                    // When it succeeds, the list is cleared and loaded again from the first page
                    // instead of being bound.
                    if (null != componentData.configDataComponent && mDeleteDataAction == componentData.configDataAction) {
                         if(null == componentData.error){
                        	 reloadData();
                         }
                         else if (!ComponentUtilities.handleAuthenticationError(mSmartActivity, componentData,
                                mEventBus)) {
                             ResponseCodeHandler.processResponseStatusCode(getActivity(), componentData.error.errorCode);
                         }
                    } else {

                        if (ComponentUtilities.isSuccessfulTransaction(componentData)) {
                            bindData(loaderId, componentData);
                        } else if (!ComponentUtilities.handleAuthenticationError(mSmartActivity, componentData, mEventBus)) {
                            // A NumberFormatException, or a missing error object, is not passed to
                            // the response-code handler. The list just stops paginating and shows
                            // the empty view if it has no rows.
                            if(null != componentData.error
                                    && !(componentData.error.errorException instanceof NumberFormatException)) {
                                ResponseCodeHandler.processResponseStatusCode(getActivity(), componentData.error.errorCode);
                            } else {
                                mPaginationListView.onFinishLoading(false, null);
                                showEmptyView();
                            }
                        }
                    }
                }
                else {
                    dataLoadError();
                }
            }
        }
    }
    
    
    @Override
    public void onLoaderReset(Loader<Object> loader) {
        DebugLog.method(7, loader);
    	
    	stopLoading();
        
        // Only a reset of loader 0 that is still started counts as a load error.
        if (loader != null && loader.isStarted()) {
            if (loader.getId() == 0) {
                dataLoadError();
            }
        }
    }



    ///////////////////////////////////////////////// Delete
    /////////////////////////////////////////////////

    public void onListItemLongPress(ListView listView, View view, int position, int id) {
        DebugLog.method(7, listView, view, position, id);
     

        if(null == mDeleteDataAction) {
            // The delete action is looked up once from the configuration. Without one, a long
            // press does nothing.
            mDeleteDataAction = ComponentUtilities.getDeleteConfigDataAction(mConfigurationDataComponent, "REST");
        }

        if(null != mDeleteDataAction) {
            mSelectedView = view;
            mSelectedPosition = position;
            showDeleteAlert();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DebugLog.method(7, which);
        // The dialog is closed before any action runs. Cancel and any other button only close it.
        mDeleteAlert.dismiss();

        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            if(null != mDeleteDataAction){
                // The null triggers make performClickAction use the component's own triggers. The
                // delete request only runs if those triggers resolve to a DELETE action for this
                // button type.
                performClickAction(ComponentConstants.ComponentType.btn_rest_delete, null);
            }
            break;

        case DialogInterface.BUTTON_NEGATIVE:
            break;

        default:
            break;
        }
        
    }

    public void showDeleteAlert() {
        DebugLog.method(7);

        AlertDialog.Builder builder = new AlertDialog.Builder(mSmartActivity);
        builder.setIcon(R.drawable.ic_question)
                .setTitle(R.string.Confirm)
                .setMessage(R.string.Delete_this_item).setCancelable(true)
                .setPositiveButton(R.string.OK, this)
                .setNegativeButton(R.string.Cancel, this);

        // A new dialog is built on every long press and kept in mDeleteAlert so onClick can
        // dismiss it.
        mDeleteAlert = builder.create();
        mDeleteAlert.show();
    }


    @Override
    public void processDeleteAction() {

    }



    @Override
    public void reset() {

    }


    @Override
    public Fragment getFragment() {
        return this;
    }







    @Override
    public View getCanvas() {
        return null;
    }

}
