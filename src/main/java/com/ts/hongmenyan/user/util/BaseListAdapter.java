/*
 * Subclasses supply only bindView. getView gets a row holder for the position from ViewHolder.get,
 * passes the holder's view to bindView and returns that view. The list given to the constructor is
 * used directly, so add, addAll and clearItems change the caller's list as well. Each of them
 * calls notifyDataSetChanged so the view follows.
 */
package com.ts.hongmenyan.user.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Adapter over the caller's own list: each row is inflated from layoutId and bound by bindView,
 * which finds the row's views through viewHolder.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * Shared with the caller; a change made elsewhere shows only after notifyDataSetChanged.
     */
    protected List<T> items;
    protected int layoutId;
    /**
     * Holds the holder of the row bound last. Every getView overwrites it, so bindView should read
     * it only during its own call.
     */
    protected ViewHolder viewHolder;

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    protected abstract void bindView(View view, T item, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id shifts when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = ViewHolder.get(context, convertView, parent, layoutId, position);
        bindView(viewHolder.getConvertView(), getItem(position), position);
        return viewHolder.getConvertView();
    }

    public List<T> getItems() {
        return items;
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Binds the row at position again if it is on screen, without redrawing the whole list. */
    public void refreshItemAt(AbsListView list, int position) {
        // Header rows come before the adapter's rows among the list's children, so they shift the
        // child index. Lists other than ListView count no headers.
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        // Children exist only for visible rows, so the index is counted from the first visible
        // one. Position 10, with 1 header and first visible position 8, gives child 11 − 8 = 3.
        View row = list.getChildAt(position + headers - list.getFirstVisiblePosition());
        if (row != null) {
            // The on-screen row is passed as convertView, and the view getView returns is
            // discarded.
            getView(position, row, list);
        }
    }
}
