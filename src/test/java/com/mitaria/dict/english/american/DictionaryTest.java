/*
 * Robolectric tests of Dictionary end to end. Each test seeds the default SharedPreferences,
 * starts the activity through App or started, acts through views, menus and dialogs, and checks
 * the resulting list, intents, toasts and preferences. Preferences changed after start take effect
 * only after resume, which pauses and resumes so onResume reads them again. Favorites are seeded
 * as "#"-separated entries of word@definitions@examples, as the export test shows. unpaid runs
 * after every test, so a test that marks the product owned does not reach the next one.
 */
package com.mitaria.dict.english.american;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.NoCache;
import com.android.vending.billing.AppStore;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.mitaria.billing.BillingActivity;
import com.mitaria.billing.PurchaseManager;
import com.mitaria.utils.ExtendedCheckBox3ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    /**
     * Same store the activity and Preferences use, so values written here are what Dictionary
     * reads.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts Dictionary as a returning user who already pressed OK. */
    private static ActivityController<Dictionary> started() {
        // isFirstRun false and num_execs 1 are what pressing OK leaves behind, per the EULA test,
        // so no first-run dialog covers the screen.
        prefs().edit().putBoolean("isFirstRun", false).putInt("num_execs", 1).commit();
        ActivityController<Dictionary> controller = App.start();
        // the speech data check that onCreate starts
        shadowOf(controller.get()).getNextStartedActivity();
        return controller;
    }

    private static ActivityController<Dictionary> restart(ActivityController<Dictionary> controller) {
        // Full teardown, then a fresh activity, so only stored state survives; callers must use
        // the returned controller.
        controller.pause().stop().destroy();
        return App.start();
    }

    private static View rowView(Dictionary activity, int position) {
        ListView list = activity.getListView();
        // Children exist only after the list lays them out; populateItems forces that so
        // getChildAt returns a row.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static TextView firstText(Dictionary activity) {
        // Reaches the first text view inside the row's second child; its size reflects
        // pref_bigger_text.
        return (TextView) ((ViewGroup) ((ViewGroup) rowView(activity, 0)).getChildAt(1)).getChildAt(0);
    }

    private static Intent sent(Dictionary activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share actions go through a chooser, so the real send intent sits in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String completions(Dictionary activity) {
        ListAdapter adapter = ((AutoCompleteTextView) activity.findViewById(R.id.edit_text_search)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        // List.toString format, e.g. "[cat, dog]".
        return items.toString();
    }

    private static Menu menu(Dictionary activity) {
        Menu menu = new RoboMenu(activity);
        // Runs the activity's menu setup on a detached menu, so item visibility can be read
        // without opening it.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void resume(ActivityController<Dictionary> controller) {
        controller.pause().resume();
        // The wait covers any lookup that the resume starts.
        App.waitForProgress();
    }

    @After
    public void unpaid() {
        // Ownership is set through AppStore, so it is cleared after every test.
        AppStore.setOwned(PurchaseManager.AD_FREE_PRODUCT, false);
    }

    @Test
    public void startOpensDatabaseBehindProgressAndShowsFavoritesAndBanner() {
        prefs().edit().putString("PREF_FAVORITES", "dog@canine@").commit();
        // Built here rather than with App.start, which would wait the dialog away before it could
        // be checked.
        Dictionary activity = Robolectric.buildActivity(Dictionary.class).setup().get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.loading_db_wait), shadowOf(progress).getMessage().toString());
        App.waitForProgress();

        // With an empty search box the list shows the stored favorites, here the single entry dog.
        assertEquals("dog", App.words(activity));
        FrameLayout ads = activity.findViewById(R.id.llAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // Unpaid by default, so the llAds container holds a banner layout.
        assertTrue(ads.getChildAt(0) instanceof IronSourceBannerLayout);
    }

    @Test
    public void eulaOkIsRememberedAndCancelClosesAndAsksAgain() {
        ActivityController<Dictionary> controller = App.start();
        // A fresh install shows the first-run dialog; OK stores isFirstRun false and counts this
        // run in num_execs.
        App.press("OK");
        assertFalse(prefs().getBoolean("isFirstRun", true));
        assertEquals(1, prefs().getInt("num_execs", 0));
        restart(controller);
        assertNull(App.dialog("OK"));

        // Clearing all prefs makes the next start look like a first run again.
        prefs().edit().clear().commit();
        Dictionary activity = App.start().get();
        // The negative button of that dialog finishes the activity without counting the run, so
        // the next start asks again.
        App.press("OK", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(0, prefs().getInt("num_execs", -1));
        App.start();
        assertNotNull(App.dialog("OK"));
    }

    @Test
    public void lookupFollowsTheSearchType() {
        ActivityController<Dictionary> controller = started();
        Dictionary activity = controller.get();
        // Default search type: "Cat" matches every word starting with cat, in word order, despite
        // the capital, because LIKE ignores ASCII case.
        App.type(activity, "Cat");
        assertEquals("cat,catalog,catch,category,caterpillar,cattle", App.words(activity));
        // text2 carries the pronunciation, then one definition per line; text3 carries the
        // examples.
        assertEquals("[kæt] noun: a small domesticated feline with soft fur\n"
                + "noun: any wild animal of the same family, such as a lion or a tiger", App.row(activity, 0).getText2());
        assertEquals("The cat slept on the sofa.", App.row(activity, 0).getText3());
        App.type(activity, "zebra");
        assertEquals("", App.words(activity));

        prefs().edit().putString("pref_search_type", "Exact match").commit();
        resume(controller);
        App.type(activity, "cat");
        assertEquals("cat", App.words(activity));

        prefs().edit().putString("pref_search_type", "Any substring").commit();
        resume(controller);
        App.type(activity, "cat");
        // Any substring adds words that hold cat inside them, such as education and vacation,
        // still ordered by word.
        assertEquals("cat,catalog,catch,category,caterpillar,cattle,education,locate,vacation", App.words(activity));
        // A one-letter query gives no rows in this mode, though many words contain c.
        App.type(activity, "c");
        assertEquals("", App.words(activity));
    }

    @Test
    public void fullSearchFindsDefinitionsAndEmptySearchShowsFavorites() {
        prefs().edit().putString("PREF_FAVORITES", "dog@canine@").commit();
        ActivityController<Dictionary> controller = started();
        Dictionary activity = controller.get();
        // feline stands only inside cat's definitions, so the word-only search finds nothing.
        App.type(activity, "feline");
        assertEquals("", App.words(activity));
        prefs().edit().putBoolean("pref_full_search", true).commit();
        resume(controller);
        App.type(activity, "feline");
        // With full search the definitions also match, as in queryDict.
        assertEquals("cat", App.words(activity));

        ((TextView) activity.findViewById(R.id.edit_text_search)).setText("");
        // Searching with an empty box falls back to the favorites.
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("dog", App.words(activity));
    }

    @Test
    public void starAddsAndRemovesFavoritesKeptAcrossRestarts() {
        ActivityController<Dictionary> controller = started();
        App.type(controller.get(), "cat");
        CheckBox star = (CheckBox) ((ExtendedCheckBox3ListView) rowView(controller.get(), 0)).getChildAt(0);
        // Checking the star stores cat as a favorite, so after restart it is in the opening list.
        star.performClick();

        controller = restart(controller);
        Dictionary activity = controller.get();
        assertEquals("cat", App.words(activity));
        App.type(activity, "cat");
        star = (CheckBox) ((ExtendedCheckBox3ListView) rowView(activity, 0)).getChildAt(0);
        assertTrue(star.isChecked());
        // Unchecking clears the row and removes the favorite, leaving the opening list empty after
        // the next restart.
        star.performClick();
        assertFalse(App.row(activity, 0).getChecked());

        activity = restart(controller).get();
        assertEquals("", App.words(activity));
    }

    @Test
    public void favoritesMenuExportsClearsBacksUpAndRestores() {
        // Backup and restore need mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs().edit().putString("PREF_FAVORITES", "cat@feline@meow#dog@canine@").commit();
        Dictionary activity = started().get();

        shadowOf(activity).clickMenuItem(R.id.favorites);
        // Dialog items by index: 0 export, 1 clear, 2 backup, 3 restore; each but export asks for
        // confirmation with a yes button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Export writes "word: definitions (examples)" per line and drops the parentheses when
        // examples are empty, as for dog.
        assertEquals("cat: feline (meow)\ndog: canine", sent(activity).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.favorites);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        App.press(activity.getString(R.string.yes));
        assertEquals(activity.getString(R.string.backup_favorites_success), ShadowToast.getTextOfLatestToast());
        // The backup lands in com.mitaria.dict/english_american.txt under external storage.
        File backup = new File(Environment.getExternalStorageDirectory(), "com.mitaria.dict/english_american.txt");
        assertTrue(backup.exists());

        shadowOf(activity).clickMenuItem(R.id.favorites);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        App.press(activity.getString(R.string.yes));
        assertEquals("", App.words(activity));

        shadowOf(activity).clickMenuItem(R.id.favorites);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        App.press(activity.getString(R.string.yes));
        assertEquals("cat,dog", App.words(activity));
        assertEquals(activity.getString(R.string.restore_favorites_success), ShadowToast.getTextOfLatestToast());

        // With the file gone, restore shows the error toast and leaves the list as it was.
        backup.delete();
        shadowOf(activity).clickMenuItem(R.id.favorites);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        App.press(activity.getString(R.string.yes));
        assertEquals(activity.getString(R.string.restore_favorites_error), ShadowToast.getTextOfLatestToast());
        assertEquals("cat,dog", App.words(activity));
    }

    @Test
    public void historyOffersSearchedWordsNewestFirstAcrossRestartsUntilCleared() {
        ActivityController<Dictionary> controller = started();
        App.type(controller.get(), "cat");
        App.type(controller.get(), "dog");
        App.type(controller.get(), "cat");
        // cat, dog, cat yields [cat, dog]: a repeat moves to the front instead of adding a copy.
        assertEquals("[cat, dog]", completions(controller.get()));

        Dictionary activity = restart(controller).get();
        assertEquals("[cat, dog]", completions(activity));
        // Clearing empties the suggestions at once.
        shadowOf(activity).clickMenuItem(R.id.clear_history);
        assertEquals("[]", completions(activity));
    }

    @Test
    public void clearButtonEmptiesTheBoxAndShowsFavorites() {
        prefs().edit().putString("PREF_FAVORITES", "dog@canine@").commit();
        Dictionary activity = started().get();
        App.type(activity, "cat");
        // Clearing the box also refreshes the list to the favorites.
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("", ((TextView) activity.findViewById(R.id.edit_text_search)).getText().toString());
        assertEquals("dog", App.words(activity));
    }

    @Test
    public void webModeSearchesWalksBackAndFetchesSuggestions() {
        Dictionary activity = started().get();
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        // Replaces the activity's request queue with one whose network stack records each URL and
        // answers every request with the same JSON suggestion array, so nothing leaves the
        // machine.
        activity.queue = new RequestQueue(new NoCache(), new BasicNetwork(new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(com.android.volley.Request<?> request, Map<String, String> headers) {
                asked.add(request.getUrl());
                return new HttpResponse(200, Collections.emptyList(), "[\"ice\",[\"ice cream\",\"ice age\"]]".getBytes());
            }
        }), 1);
        // A RequestQueue dispatches nothing until started; one network thread keeps the requests
        // in order.
        activity.queue.start();
        WebView web = activity.findViewById(R.id.bing_wv);
        // The web view must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // Marks the first page as loaded and gives the web view history, so back walks that
        // history before leaving web mode.
        shadowOf(web).setCanGoBack(true);
        ((RadioGroup) activity.findViewById(R.id.rgTask)).check(R.id.rbWeb);

        AutoCompleteTextView box = activity.findViewById(R.id.edit_text_search);
        box.setText("ice");
        // Typing a space in web mode fetches suggestions for "ice"; waitFor polls until the two
        // stubbed ones fill the box's adapter.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        App.waitFor(() -> box.getAdapter().getCount() == 2);
        assertTrue(asked.get(0).endsWith("q=ice"));
        assertEquals("[ice cream, ice age]", completions(activity));

        App.type(activity, "ice cream");
        // The query is URL-encoded, with the space as %20.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("q=ice%20cream"));
        App.type(activity, "dog");
        assertEquals(View.VISIBLE, web.getVisibility());
        View back = activity.findViewById(R.id.btn_back);
        assertEquals(View.VISIBLE, back.getVisibility());

        // With history, back calls goBack once and restores the previous query into the box.
        back.performClick();
        assertEquals("ice cream", box.getText().toString());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // Without history, back returns to dictionary mode and hides both the web view and the
        // back button.
        back.performClick();
        assertEquals(R.id.rbDict, ((RadioGroup) activity.findViewById(R.id.rgTask)).getCheckedRadioButtonId());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void speechAfterPassedCheckAndInstallerOfferAfterFailedOne() {
        ActivityController<Dictionary> controller = started();
        Dictionary activity = controller.get();
        // The data check started by onCreate is still queued for results; answering it with PASS,
        // then calling onInit with SUCCESS, sets speech to US English.
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        App.type(activity, "cat");
        activity.onInit(TextToSpeech.SUCCESS);
        assertEquals(Constants.US_LOCALE, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        // Lays out the rows so the item click has a view to hit.
        rowView(activity, 0);
        shadowOf(activity.getListView()).performItemClick(0);
        // By default a tap speaks only the word.
        assertEquals("cat", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // This pref is read at click time, with no resume.
        prefs().edit().putBoolean("listen_to_defs_and_examples", true).commit();
        shadowOf(activity.getListView()).performItemClick(0);
        // The spoken text is word, definitions and examples joined with labels; the bracketed
        // pronunciation from text2 is left out.
        assertEquals("cat. Definitions:  noun: a small domesticated feline with soft fur\n"
                + "noun: any wild animal of the same family, such as a lion or a tiger. Examples: The cat slept on the sofa.",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // A failed check offers to install the data; declining turns enable_tts off.
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        App.press(activity.getString(R.string.yes), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("enable_tts", true));
    }

    @Test
    public void longPressSharesTheEntry() {
        Dictionary activity = started().get();
        App.type(activity, "dog");
        ListView list = activity.getListView();
        // The long-click listener is called directly with the laid-out first row.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(activity, 0), 0, 0);
        // The share text is "word: text2 (text3)" for one entry.
        assertEquals("dog: [dɔɡ] noun: a domesticated carnivorous mammal kept as a pet or for work\n"
                + "verb: to follow someone closely (The dog barked at the mail carrier.)",
                sent(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsScreenChangesTakeEffectOnReturn() {
        ActivityController<Dictionary> controller = started();
        Dictionary activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent that the menu started is used to build the settings screen, which lists seven
        // preferences.
        PreferenceActivity settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        assertEquals(7, settings.getPreferenceScreen().getPreferenceCount());

        App.type(activity, "cat");
        float small = firstText(activity).getTextSize();
        // Three settings changed at once take effect together on the next resume.
        prefs().edit().putString("pref_search_type", "Exact match").putBoolean("pref_bigger_text", true)
                .putBoolean("pref_background", false).commit();
        resume(controller);
        assertTrue(firstText(activity).getTextSize() > small);
        assertEquals("cat", App.words(activity));
        // pref_background false switches the window to the dark screen background.
        assertEquals(android.R.drawable.screen_background_dark,
                shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());

    }

    @Test
    public void aboutShowsTheVersion() {
        Dictionary activity = started().get();
        shadowOf(activity).clickMenuItem(R.id.about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        assertEquals("v.1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void privacyPolicyOpensItsAddressAndShareSendsTheStoreLink() {
        Dictionary activity = started().get();
        shadowOf(activity).clickMenuItem(R.id.pp);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The privacy item opens R.string.pp as a view intent.
        assertEquals(activity.getString(R.string.pp), view.getDataString());

        shadowOf(activity).clickMenuItem(R.id.share);
        // The share item sends the store link string through a chooser.
        assertEquals(activity.getString(R.string.android_market_share_link), sent(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unpaidUserCanOpenThePurchaseWhichEndsUnpaid() {
        Dictionary activity = started().get();
        assertTrue(menu(activity).findItem(R.id.ad_free_version).isVisible());
        shadowOf(activity).clickMenuItem(R.id.ad_free_version);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        // The buy fails in this setup, the message says so, and the user stays unpaid.
        billing.findViewById(R.id.btn_buy).performClick();
        assertEquals(billing.getString(R.string.purchase_failed),
                ((TextView) billing.findViewById(R.id.billing_message)).getText().toString());
        assertFalse(PurchaseManager.isPremiumVersion(billing));
    }

    @Test
    public void paidUserSeesNoEulaNoBannerAndNoPurchaseItem() {
        // Owned before start: no first-run dialog even though isFirstRun is not set, an empty
        // hidden banner container, and no purchase item.
        AppStore.setOwned(PurchaseManager.AD_FREE_PRODUCT, true);
        Dictionary activity = App.start().get();
        assertNull(App.dialog("OK"));
        FrameLayout ads = activity.findViewById(R.id.llAds);
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
        assertFalse(menu(activity).findItem(R.id.ad_free_version).isVisible());
    }
}
