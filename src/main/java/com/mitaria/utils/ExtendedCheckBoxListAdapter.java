/*
 * Adapter over an in-memory list of ExtendedCheckBox items: addItem appends, the list view reads
 * the count and items by position, and every row is drawn with the text size flag given at
 * construction.
 */
package com.mitaria.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List of ExtendedCheckBox rows, each shown as an ExtendedCheckBoxListView.
 */
public class ExtendedCheckBoxListAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<ExtendedCheckBox> mItems = new ArrayList<ExtendedCheckBox>();
    protected boolean mIsBigText;

    public ExtendedCheckBoxListAdapter(Context context, boolean isBigText) {
        mContext = context;
        mIsBigText = isBigText;
    }

    public void addItem(ExtendedCheckBox item) {
        mItems.add(item);
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions and carry no identity of the item.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is built on each call from the item at that position; position must lie
        // between 0 and getCount()-1, or the list throws IndexOutOfBoundsException.
        return new ExtendedCheckBoxListView(mContext, mItems.get(position), mIsBigText);
    }
}
