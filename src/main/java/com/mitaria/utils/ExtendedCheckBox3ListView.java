/*
 * Adds a third, smaller line below the two texts of the base row, but only when the item has a
 * non-empty third text.
 */
package com.mitaria.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitaria.dict.english.american.R;

public class ExtendedCheckBox3ListView extends ExtendedCheckBoxListView {

    private TextView mText3;

    public ExtendedCheckBox3ListView(Context context, ExtendedCheckBox3 item, boolean isBigText) {
        super(context, item, isBigText);

        // When the third text is null or empty, no view is made and mText3 stays null, so setText3
        // and getText3 would then throw.
        if (item.getText3() != null && item.getText3().length() > 0) {

            mText3 = new TextView(context);
            mText3.setText(item.getText3());

            mLl.addView(mText3, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            // Not clickable or focusable, so taps and focus go to the list row.
            mText3.setClickable(false);
            mText3.setFocusable(false);
            mText3.setFocusableInTouchMode(false);

            // setTextAppearance runs after this call, so a text size set in the chosen style
            // replaces 14.
            mText3.setTextSize(14);

            if (isBigText) {
                mText3.setTextAppearance(context, R.style.text_bottom_big);
            } else {
                mText3.setTextAppearance(context, R.style.text_bottom);
            }

            mText3.setPadding(6, 6, 6, 6);
        }
    }

    public void setText3(String text) {
        mText3.setText(text);
    }

    public String getText3() {
        return mText3.getText().toString();
    }

}
