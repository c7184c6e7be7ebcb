/*
 * Builds a fresh three-line row view for every position and ignores convertView. Every item in the
 * list must be an ExtendedCheckBox3, or the cast throws.
 */
package com.mitaria.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ExtendedCheckBox3ListAdapter extends ExtendedCheckBoxListAdapter {

    public ExtendedCheckBox3ListAdapter(Context context, boolean isBigText) {
        super(context, isBigText);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return new ExtendedCheckBox3ListView(mContext,
                (ExtendedCheckBox3) mItems.get(position), mIsBigText);
    }

}
