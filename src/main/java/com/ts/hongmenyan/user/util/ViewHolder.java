/*
 * Inflates a row once, stores the holder in the row's tag, and caches findViewById results by id,
 * so recycled rows skip repeated lookups. Rows must be created only through get, because a
 * recycled row's tag is read back as a ViewHolder.
 */
package com.ts.hongmenyan.user.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a BaseListAdapter: the row view, kept in its tag for reuse, and its child views by id.
 */
public class ViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false, so the parent supplies the layout params but the adapter, not the
        // inflater, adds the row.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /** The holder of a recycled row, or of a new row inflated from layoutId. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // position is not used; a recycled view whose tag is not a ViewHolder throws
        // ClassCastException.
        return convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // A null result is also what marks an uncached id, so an id missing from the layout is
        // searched again on every call.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails only at the caller's
        // assignment.
        return (T) view;
    }
}
