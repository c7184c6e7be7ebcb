/*
 * Test helpers that drive Dictionary as a user and the main thread would. Every action ends by
 * idling the main looper. Where a lookup can start, it also polls until no ProgressDialog shows,
 * so results posted back from background work are in the list before a test reads it. dialog finds
 * an AlertDialog by its positive button's text, and press, type, words and row build on it and on
 * the activity's list adapter.
 */
package com.mitaria.dict.english.american;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaria.utils.ExtendedCheckBox3;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part for the tests and Launch: starts Dictionary, waits for its background
 * work, presses dialog buttons and keys as a user would.
 */
final class App {

    static ActivityController<Dictionary> start() {
        // setup runs create, start and resume, so the database load has begun before the wait.
        ActivityController<Dictionary> controller = Robolectric.buildActivity(Dictionary.class).setup();
        waitForProgress();
        return controller;
    }

    static void waitFor(BooleanSupplier done) {
        // 500 rounds of idling plus a 10 ms sleep give roughly five seconds of wall time before
        // the AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits until no progress dialog shows: the database is open and the lookup done. */
    static void waitForProgress() {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The showing dialog whose positive button reads text, or null. */
    static AlertDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) {
                Button b = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
                if (b != null && b.getText().toString().equals(text)) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    static void press(String text) {
        press(text, AlertDialog.BUTTON_POSITIVE);
    }

    /** Presses a button of the dialog whose positive button reads text. */
    static void press(String text, int which) {
        // dialog returns null when nothing matches, so this throws NullPointerException; the
        // dialog must already be showing.
        dialog(text).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Dictionary activity, String text) {
        TextView box = activity.findViewById(R.id.edit_text_search);
        box.setText(text);
        // Enter starts the lookup, which then runs behind the progress dialog waited on below.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForProgress();
    }

    static String words(Dictionary activity) {
        ListView list = activity.getListView();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Words are joined with commas and no spaces, e.g. "cat,catalog"; an empty list gives
            // "".
            sb.append(sb.length() > 0 ? "," : "").append(row(activity, i).getText());
        }
        return sb.toString();
    }

    static ExtendedCheckBox3 row(Dictionary activity, int position) {
        return (ExtendedCheckBox3) activity.getListView().getAdapter().getItem(position);
    }
}
