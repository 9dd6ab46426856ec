/*
 * Binds titles with a parallel list of subtitles: position n shows objects[n] as the title and
 * subtitles[n] beneath it, with the title view always made visible.
 */
package com.ts.hongmenyan.user.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.BaseListAdapter;

import java.util.List;

public class ModuleAdapter extends BaseListAdapter<String> {
    /**
     * Indexed by each title's position, so it needs at least as many entries as the titles list or
     * get throws.
     */
    private List<String> subtitles;

    public ModuleAdapter(Context context, List<String> objects, List<String> subtitles, int resourseId) {
        super(context, objects, resourseId);
        this.subtitles = subtitles;
    }

    @Override
    protected void bindView(View v, String object, int position) {
        TextView textView = viewHolder.findView(R.id.module_user_tv);
        TextView subTitleView = viewHolder.findView(R.id.textView);
        textView.setVisibility(View.VISIBLE);
        textView.setText(object);
        subTitleView.setText(subtitles.get(position));
    }
}
