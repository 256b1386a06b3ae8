/*
 * A ListView that asks for more items when scrolled to the bottom. init installs an internal
 * scroll listener that passes each event to the listener given through setOnScrollListener. When
 * the last row is visible, no load is running and more items exist, it sets the loading flag and
 * calls onLoadMoreItems. The caller answers with onFinishLoading, which updates the flags, appends
 * items to the wrapped adapter, and keeps the loading footer only while more items remain.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.framework.BaseListAdapter;

import java.util.List;

public class PaginationListView extends ListView {
    private PaginationListener mPaginationListener;
    private boolean bIsLoading;
    /**
     * This starts false, so nothing is requested until setHasMoreItems(true) or
     * onFinishLoading(true, ...) is called.
     */
    private boolean bHasMoreItems;
    private LoadingView mLoadingView;

    // Listener passed by the ListView consumer
    private OnScrollListener mOnScrollListener;
    public PaginationListView(Context context) {
        super(context);
        init();
    }

    public PaginationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaginationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setPaginationListener(PaginationListener paginationListener) {
        mPaginationListener = paginationListener;
    }
    public boolean isLoading() {
        return bIsLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.bIsLoading = isLoading;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.bHasMoreItems = hasMoreItems;

        if (!hasMoreItems) {
            removeFooterView(mLoadingView);

        } else {

            // This relies on the footer carrying the id R.id.loading_view, which stops it being
            // added twice.
            if (findViewById(R.id.loading_view) == null) {
                addFooterView(mLoadingView);

                // Re-set the wrapped adapter so the newly added footer view is picked up.
                setAdapter(((HeaderViewListAdapter) getAdapter()).getWrappedAdapter());
            }
        }
    }

    public boolean hasMoreItems () {
        return bHasMoreItems;
    }

    public void onFinishLoading(boolean hasMoreItems, List<? extends Object> moreItems) {
        // Update loading state
        setHasMoreItems(hasMoreItems);
        // Clearing the flag lets the next scroll event to the bottom request another page.
        setIsLoading(false);

        // Append to list view the new items
        if (moreItems != null && moreItems.size() > 0) {
            // The cast expects the header/footer wrapper around the adapter. Items are appended
            // only when the wrapped adapter is a BaseListAdapter.
            ListAdapter adapter = ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter();
            if (adapter instanceof BaseListAdapter) {
                ((BaseListAdapter) adapter).addMoreItems(moreItems);
            }
        }
    }

    private void init() {
        bIsLoading = false;

        mLoadingView = new LoadingView(getContext());
        // The footer is added before any adapter is set, so setAdapter wraps the adapter in a
        // HeaderViewListAdapter, which the casts elsewhere depend on.
        addFooterView(mLoadingView);

        // Implement the OnScrollListener to listen for this list reach the bottom
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                // For example, a first row of 10 with 5 visible and a total of 15 means the bottom
                // is reached. The total counts the footer. The flag is set only when a pagination
                // listener exists.
                if (!bIsLoading && bHasMoreItems &&
                        (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    if (mPaginationListener != null) {
                        bIsLoading = true;
                        mPaginationListener.onLoadMoreItems();
                    }
                }
            }
        });

    }

    /**
     * Set the listener that will receive notifications every time the list scrolls.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Storing the listener, rather than passing it to super, keeps the internal pagination
        // listener installed.
        mOnScrollListener = l;
    }
    public interface PaginationListener {
        void onLoadMoreItems();
    }
}
