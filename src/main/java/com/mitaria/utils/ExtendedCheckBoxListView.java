/*
 * Builds one list row in code: a star-styled checkbox on the left and a vertical column with the
 * item's title and second text, styled larger when isBigText is set. The row keeps a reference to
 * its ExtendedCheckBox and keeps the item's checked flag in step with the checkbox. A tap on the
 * checkbox also adds the item to FavoritesManager or removes it. Subclasses append more lines to
 * mLl.
 */
package com.mitaria.utils;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitaria.dict.english.american.R;

public class ExtendedCheckBoxListView extends LinearLayout {

    private TextView mText;
    private TextView mText2;
    private CheckBox mCheckBox;
    private ExtendedCheckBox mItem;
    /**
     * Vertical column for the texts. It is protected so that subclasses can add lines under the
     * second text.
     */
    protected LinearLayout mLl;

    public ExtendedCheckBoxListView(Context context, ExtendedCheckBox item, boolean isBigText) {
        super(context);

        setOrientation(HORIZONTAL);

        mItem = item;

        mCheckBox = new CheckBox(context);
        mCheckBox.setButtonDrawable(R.drawable.checkbox_star);
        mCheckBox.setPadding(0, 0, 20, 0);
        mCheckBox.setChecked(item.getChecked());
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so its new state is copied
                // to the item before favorites are updated. The item is cast to ExtendedCheckBox3,
                // so a row built from a plain ExtendedCheckBox throws on tap.
                mItem.setChecked(getCheckBoxState());

                if (mItem.getChecked())
                    FavoritesManager.addToFavorites((ExtendedCheckBox3) mItem);
                else
                    FavoritesManager.removeFromFavorites((ExtendedCheckBox3) mItem);
            }
        });

        addView(mCheckBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // The checkbox and the texts are made non-focusable so the surrounding list row still
        // receives item clicks and focus.
        mCheckBox.setFocusable(false);
        mCheckBox.setFocusableInTouchMode(false);

        mLl = new LinearLayout(context);
        mLl.setOrientation(LinearLayout.VERTICAL);

        addView(mLl, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        mText = new TextView(context);
        mText.setText(item.getText());

        mLl.addView(mText, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        mText.setClickable(false);
        mText.setFocusable(false);
        mText.setFocusableInTouchMode(false);

        if (isBigText) {
            mText.setTextAppearance(context, R.style.text_top_big);
        } else {
            mText.setTextAppearance(context, R.style.text_top);
        }

        mText.setPadding(6, 6, 6, 2);

        mText2 = new TextView(context);
        // getText2 has already turned stored backslash-n pairs into line breaks.
        mText2.setText(item.getText2());

        mLl.addView(mText2, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        mText2.setClickable(false);
        mText2.setFocusable(false);
        mText2.setFocusableInTouchMode(false);

        mText2.setTextAppearance(context, R.style.text_middle);

        if (isBigText) {
            mText2.setTextAppearance(context, R.style.text_middle_big);
        } else {
            mText2.setTextAppearance(context, R.style.text_middle);
        }

        mText2.setPadding(6, 6, 6, 2);
    }

    public void setText(String words) {

        mText.setText(words);
    }

    public String getText() {

        return mText.getText().toString();
    }

    public void setText2(String words) {

        mText2.setText(words);
    }

    public String getText2() {

        return mText2.getText().toString();
    }

    /**
     * Flips the checkbox through setCheckBoxState, so favorites are likewise left unchanged.
     */
    public void toggleCheckBoxState() {

        setCheckBoxState(!getCheckBoxState());
    }

    /**
     * Updates only the checkbox and the item. CheckBox.setChecked does not trigger the click
     * listener, so unlike a tap it does not change FavoritesManager.
     */
    public void setCheckBoxState(boolean checked) {

        mCheckBox.setChecked(checked);
        mItem.setChecked(checked);
    }

    public boolean getCheckBoxState() {
        return mCheckBox.isChecked();
    }
}
