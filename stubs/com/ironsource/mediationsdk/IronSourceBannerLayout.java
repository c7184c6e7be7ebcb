/*
 * Stand-in for the IronSource ads SDK's banner view (see IronSource): once loaded it shows a plain
 * "Ad" label on a coloured bar.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IronSourceBannerLayout extends FrameLayout {

    public IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    void show() {
        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0xFF6A1B9A);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 24, 0, 24);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
