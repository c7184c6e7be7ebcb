/*
 * Stand-in for the IronSource ads SDK, which no registry here serves. It shows no real ads: a
 * banner is a plain view that says it is an ad.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {

    public enum AD_UNIT {
        BANNER
    }

    /**
     * Empty here, while the SDK initialises with this key.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        banner.show();
    }
}
