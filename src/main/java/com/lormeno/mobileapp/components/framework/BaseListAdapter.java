package com.lormeno.mobileapp.components.framework;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter whose items come page by page: each page is added after the last.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected final List<Object> mItems = new ArrayList<>();

    /**
     * Adds the items after those shown.
     */
    public void addMoreItems(List<?> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * The item at position, or null past the last.
     */
    @Override
    public Object getItem(int position) {
        return (position >= 0 && position < mItems.size()) ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
