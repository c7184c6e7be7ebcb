/*
 * Helpers for activities; share wraps an ACTION_SEND text intent in a chooser titled with
 * R.string.share, and the tests unwrap it through EXTRA_INTENT.
 */
package com.mitaria.utils;

import android.app.Activity;
import android.content.Intent;

import com.mitaria.dict.english.american.R;

public class Util {

    /**
     * Sends one entry as plain text, written as FavoritesManager exports it.
     */
    public static void share(Activity activity, ExtendedCheckBox3 item) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, FavoritesManager.exportFavorite(item));
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share)));
    }
}
