/*
 * Supplies tag views to a FlowTagLayout from an in-memory list of strings. addTags appends to the
 * list and notifies observers so the views are requested again. Each view shows one string in its
 * tv_tag text, and isSelectable marks only even positions as selectable.
 */
package com.iqiyi.cola.goldlottery.view.flow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iqiyi.cola.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter provides a binding from an app-specific data set to views that are displayed within a {@link FlowTagLayout} .
 */
public class FlowTagAdapter extends BaseAdapter implements Selectable {

    private final Context context;
    private final List<String> tags;

    public FlowTagAdapter(Context context) {
        this.context = context;
        this.tags = new ArrayList<>();
    }

    @Override
    public boolean isSelectable(int position) {
        // Positions 0, 2 and 4 are selectable; positions 1 and 3 are not.
        return position % 2 == 0;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call because convertView is not reused, and inflating
        // without a parent drops the XML root's layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.lottery_addtion_tag, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_tag);
        textView.setText(tags.get(position).toString());
        return view;
    }

    public void addTags(List<String> tagsContent) {
        // Appends without removing duplicates; earlier tags stay.
        tags.addAll(tagsContent);
        notifyDataSetChanged();
    }
}
