/*
 * Single place for the ad-free product id and for the paid check that AdsListActivity,
 * BillingActivity and the tests rely on.
 */
package com.mitaria.billing;

import android.content.Context;

import com.android.vending.billing.AppStore;

public class PurchaseManager {

    public static final String AD_FREE_PRODUCT = "ad_free_version";

    /**
     * Asks the app store each time whether the ad-free product is owned.
     */
    public static boolean isPremiumVersion(Context context) {
        return AppStore.isOwned(context, AD_FREE_PRODUCT);
    }
}
