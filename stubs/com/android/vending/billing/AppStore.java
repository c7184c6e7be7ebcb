/*
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers unpaid:
 * nothing is owned and a purchase never completes. Only a test's own call to setOwned marks a
 * product owned.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class AppStore {

    private static final Set<String> OWNED = new HashSet<String>();

    public static boolean isOwned(Context context, String productId) {
        return OWNED.contains(productId);
    }

    public static boolean purchase(Activity activity, String productId) {
        return false;
    }

    public static void setOwned(String productId, boolean owned) {
        if (owned) {
            OWNED.add(productId);
        } else {
            OWNED.remove(productId);
        }
    }
}
