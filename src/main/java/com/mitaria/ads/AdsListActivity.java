/*
 * Gives list screens a banner slot: onCreate loads the default SharedPreferences into
 * mSharedPrefs, and a subclass later calls prepareAds once bannerView points at its container.
 */
package com.mitaria.ads;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.mitaria.billing.PurchaseManager;

/**
 * List screen with a banner area. Subclasses set bannerView before calling prepareAds.
 */
public class AdsListActivity extends ListActivity {

    protected SharedPreferences mSharedPrefs;
    protected FrameLayout bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Unpaid users get a banner in bannerView; paid users get none and the area is hidden.
     */
    protected void prepareAds() {
        // The paid check runs before anything is created, so paid users end with a hidden, empty
        // container, as the paid-user test expects with zero children.
        if (PurchaseManager.isPremiumVersion(getApplicationContext())) {
            bannerView.setVisibility(View.GONE);
            return;
        }

        // Create, attach to bannerView, then load; bannerView must be set by now or addView throws
        // NullPointerException.
        IronSourceBannerLayout banner = IronSource.createBanner(this, ISBannerSize.BANNER);
        bannerView.addView(banner);
        IronSource.loadBanner(banner);
    }
}
