/*
 * Shows a dictionary screen that works in one of two modes, chosen by a radio group and held in
 * the state field. In dictionary mode the typed word is looked up in a local database on an
 * AsyncTask, and the rows appear as checkable list items, where a checked item is a favorite. In
 * web mode the word loads a search results page in an embedded WebView, and typing fetches
 * suggestions from a JSON feed. The database is opened once in onCreate, and each new query
 * cancels the one before it. Favorites and history come from SharedPreferences in onCreate and are
 * written back in onPause. Text-to-speech is created only once the engine's voice-data check
 * answers in onActivityResult.
 */
package com.mitaria.dict.english.american;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.ironsource.mediationsdk.IronSource;
import com.mitaria.ads.AdsListActivity;
import com.mitaria.billing.BillingActivity;
import com.mitaria.billing.PurchaseManager;
import com.mitaria.dict.db.DBAdapter;
import com.mitaria.utils.ExtendedCheckBox3;
import com.mitaria.utils.ExtendedCheckBox3ListAdapter;
import com.mitaria.utils.FavoritesManager;
import com.mitaria.utils.FileUtil;
import com.mitaria.utils.HistoryManager;
import com.mitaria.utils.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Uses mSharedPrefs, bannerView and prepareAds, which this class does not declare and so inherits
 * from AdsListActivity. It implements OnInitListener so that the TextToSpeech built in
 * onActivityResult reports its readiness to onInit.
 */
public class Dictionary extends AdsListActivity implements TextToSpeech.OnInitListener {
    private static final String TAG = "Dictionary";
    /**
     * Stays null until the voice-data check passes, so speak, onPause and onDestroy each test it
     * before use.
     */
    private TextToSpeech mTts;
    /**
     * Set in the query task's onPreExecute; whichever path finishes first dismisses it and nulls
     * it: a new query, the task itself, or onDestroy.
     */
    private ProgressDialog mProgdialog;
    /**
     * Shown while db.open runs; it is created non-cancelable, so the user cannot dismiss it.
     */
    private ProgressDialog mProgdialogOpenDb;
    /**
     * The list's current adapter. A new one replaces it for every result set rather than being
     * cleared, and onListItemClick and the long-click listener read items from it by position.
     */
    private ExtendedCheckBox3ListAdapter arrayAdapter;
    private AutoCompleteTextView searchBox;
    private ImageButton back;

    private boolean searched = false;
    private WebView bingWebView;
    /**
     * DICTIONARY queries the local database into the list; WEB shows results in bingWebView. The
     * search button, Enter key, radio group and back key all branch on this.
     */
    private enum STATES{
        DICTIONARY,
        WEB
    }
    private STATES state = STATES.DICTIONARY;

    private DBAdapter db;
    /**
     * The query that is running now; queryDb cancels it before starting another, and onDestroy
     * cancels it if it has not finished.
     */
    private AsyncTask<Void, Boolean, Boolean> mTaskDb = null;
    private AsyncTask<Void, Void, Void> mTaskOpenDb = null;

    /**
     * 1 is exact match, 2 the default, and 3 any substring, as getSearchType maps the preference
     * string; it is passed unchanged to db.queryDict.
     */
    private int mSearchType = 2;
    /**
     * A locale name rather than a Locale; getLocaleFromPrefs turns it into the Locale given to the
     * speech engine.
     */
    private String mPrefLocale;
    private boolean mIsSpeechEnabled = true;
    private boolean mIsFullSearch = false;
    private boolean mIsBgEnabled = true;
    private boolean mIsBigTextEnabled = false;

    /**
     * A stack of search-box texts, one pushed for each web page that starts loading. onBackPressed
     * pops it to put the previous query back in the box.
     */
    ArrayList<String> searchs = new ArrayList<>();
    /**
     * Set just before bingWebView.goBack so that the next onPageStarted does not push the box text
     * again.
     */
    boolean wentBack = false;


    RadioGroup rdgroup;
    private String appKey = "YOUR_IRONSOURCE_APP_KEY";

    RequestQueue queue;
    private VastManager vastInstance;
    /**
     * The query is appended URL-encoded by searchBing.
     */
    private static String BING = "https://find.search-partner.example/results.aspx?gd=YOUR_GD_ID&searchsource=200&q=";

     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dictionary);
        // Starts the ad SDK for banners before prepareAds runs further down.
        IronSource.init(Dictionary.this, appKey,  IronSource.AD_UNIT.BANNER);
        bannerView = (FrameLayout) findViewById(R.id.llAds);

        // Used only by getSuggestionsAdapter to send suggestion requests.
        queue = Volley.newRequestQueue(this);
        vastInstance = VastManager.getInstance(this);

        back = (ImageButton) findViewById(R.id.btn_back);

         prepareAds();

        // Only the enabled case is handled here; onResume also sets the dark background when the
        // option is off.
        mIsBgEnabled = mSharedPrefs.getBoolean(Constants.PREF_BACKGROUND, true);
        if (mIsBgEnabled) {
            getWindow().setBackgroundDrawableResource(R.drawable.background);
        }

        // The consent dialog appears only for non-premium users whose isFirstRun is still true and
        // whose num_execs is at most 1.
        if (!PurchaseManager.isPremiumVersion(getApplicationContext())) {

            boolean isFirstRun = mSharedPrefs.getBoolean("isFirstRun", true);
            int numExecs = mSharedPrefs.getInt("num_execs",0);
            if(isFirstRun && numExecs <= 1) {

                TextView view = new TextView(this);
                final SpannableString s =
                        new SpannableString("We use device identifiers to personalise content and ads, to provide social media features and to analyse our traffic. We also share such identifiers and other information from your device with our social media, advertising and analytics partners.\nWhen you click on advertisements delivered by this app, you will typically be directed to a third party's web page or app and we may pass certain of your information to the third parties operating or hosting theses pages or apps, including device ID, IP address and a list of the apps on your device.\nFor more information on how this app collects, uses and shares your information, and to learn more about information choices, please visit https://www.publisher.example/privacy-policy\nIf you do not wish to receive ads delivered by this app in the future, please close and delete this app.");
                // Linkify turns the URL in the text into a clickable span, and LinkMovementMethod
                // is what makes taps on that span open it.
                Linkify.addLinks(s, Linkify.WEB_URLS);
                view.setText(s);
                view.setMovementMethod(LinkMovementMethod.getInstance());

                // Not cancelable, so one button must be pressed. OK stores num_execs 1 and
                // isFirstRun false, and the dialog never shows again. Cancel resets num_execs to 0
                // and closes the activity, leaving isFirstRun true, so the dialog returns on the
                // next launch.
                new AlertDialog.Builder(Dictionary.this)
                        .setTitle("EULA")
                        .setCancelable(false)
                        .setView(view)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSharedPrefs.edit().putInt("num_execs",1).commit();
                                mSharedPrefs.edit().putBoolean("isFirstRun",false).commit();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                mSharedPrefs.edit().putInt("num_execs",0).commit();
                                finish();
                            }
                        })
                        .show();

            }
        }

        bannerView = (FrameLayout) findViewById(R.id.llAds);

        // onResume reads this preference again, so changes made in settings take effect on return.
        mIsSpeechEnabled = mSharedPrefs.getBoolean(Constants.PREF_ENABLE_TTS, false);

        // With no saved locale the device country decides. For example, "US" gives the US name,
        // while "DE" or any other country gives the UK name.
        mPrefLocale = mSharedPrefs.getString(Constants.PREF_TTS_LOCALE, null);
        if (mPrefLocale == null) {
            if (Locale.getDefault().getCountry().equals("US")) {
                mPrefLocale = Constants.LOCALE_NAME_EN_US;
            } else {
                mPrefLocale = Constants.LOCALE_NAME_EN_UK;
            }
        }

        // Asks the speech engine to check its voice data; the answer arrives in onActivityResult
        // under TTS_DATA_CHECK_CODE. If starting that activity throws, speech is switched off in
        // the preferences.
        try {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, Constants.TTS_DATA_CHECK_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            SharedPreferences.Editor ed = mSharedPrefs.edit();
            ed.putBoolean(Constants.PREF_ENABLE_TTS, false);
            ed.commit();
        }

        // db.open runs off the main thread inside getOpenDbTask while the non-cancelable loading
        // dialog covers the screen.
        db = new DBAdapter(this);
        mTaskOpenDb = getOpenDbTask();
        mTaskOpenDb.execute();

        mIsFullSearch = mSharedPrefs.getBoolean(Constants.PREF_FULL_SEARCH, false);
        mSearchType = getSearchType(mSharedPrefs.getString(Constants.PREF_SEARCH_TYPE, Constants.SEARCH_TYPE_DEFAULT));

        // load favorites
        FavoritesManager.setFavoritesFromString(mSharedPrefs.getString(Constants.PREF_FAVORITES, null));

        // The first list shown is the favorites; showFavorites also reads the big-text preference
        // the adapter uses.
        showFavorites();

        // load history
        HistoryManager.setHistoryFromString(mSharedPrefs.getString(Constants.PREF_HISTORY, null));

        // searchBox has to be found before setHistoryArrayAdapter, which attaches the history list
        // to it as autocomplete entries.
        searchBox = (AutoCompleteTextView) findViewById(R.id.edit_text_search);
        setHistoryArrayAdapter();
        ImageButton button = (ImageButton) findViewById(R.id.btn_search);

        rdgroup = (RadioGroup) findViewById(R.id.rgTask);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Switching mode resets the box and the list. Going to dictionary mode hides the WebView
        // and clears its history and cache. Going to web mode calls searchBing with the text just
        // emptied, so it only shows the back button and hides the keyboard. bingWebView is
        // assigned further down, but this listener only fires on later user changes.
        rdgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                if(rg.getCheckedRadioButtonId()==R.id.rbDict){
                    state = STATES.DICTIONARY;
                    setHistoryArrayAdapter();
                    bingWebView.setVisibility(View.GONE);
                    bingWebView.clearHistory();
                    bingWebView.clearCache(true);
                    searchBox.setText("");
                    arrayAdapter = new ExtendedCheckBox3ListAdapter(Dictionary.this, mIsBigTextEnabled);
                    setListAdapter(arrayAdapter);
                    if(searchBox.getText().length()>0) {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            bingWebView.clearView();
                        } else {
                            bingWebView.loadUrl("about:blank");
                        }

                        searchs = new ArrayList<>();
                        queryDb(searchBox.getText().toString().toLowerCase());
                        HistoryManager.addToHistory(searchBox.getText().toString());
                        setHistoryArrayAdapter();
                    }
                }else {
                    state = STATES.WEB;
                    searchBox.setText("");
                    arrayAdapter = new ExtendedCheckBox3ListAdapter(Dictionary.this, mIsBigTextEnabled);
                    setListAdapter(arrayAdapter);
                    searchBing(searchBox.getText().toString());
                }
            }
        });
        // Script, popup windows and DOM storage are switched on so the results page can run.
        bingWebView = (WebView) findViewById(R.id.bing_wv);
        bingWebView.getSettings().setJavaScriptEnabled(true);
        bingWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        bingWebView.getSettings().setDomStorageEnabled(true);
        bingWebView.getSettings().setAllowContentAccess(true);
        bingWebView.getSettings().setDomStorageEnabled(true);
        bingWebView.getSettings().setLoadWithOverviewMode(true);



        bingWebView.setWebChromeClient(new DictWebChromeClient());
        bingWebView.setWebViewClient(new DicClientWebViewClient());

        // Zoom control on web pages
        bingWebView.getSettings().setSupportZoom(true);
        bingWebView.getSettings().setBuiltInZoomControls(true);

        // On Lollipop and later, HTTP content inside HTTPS pages is blocked. Hardware layers are
        // used from KitKat on, and a software layer is used below that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            bingWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            bingWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            bingWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            bingWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // In dictionary mode the text is lowercased for the query, but history keeps it as typed.
        // There is no empty check here, and queryDb answers an empty string by showing the
        // favorites.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wordToSearch = searchBox.getText().toString();
                if(state == STATES.DICTIONARY) {
                    bingWebView.setVisibility(View.GONE);
                    queryDb(wordToSearch.toLowerCase());
                    HistoryManager.addToHistory(wordToSearch);
                    setHistoryArrayAdapter();
                } else if(state == STATES.WEB){
                    searchBing(wordToSearch);
                }
            }
        });

        // Acts only when there is text. Clearing calls queryDb with an empty string, which shows
        // the favorites, and then reopens the keyboard for new input.
        ImageButton clearButton = (ImageButton) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchBox.getText().toString().length() > 0) {
                    searchBox.setText("");
                    queryDb("");
                    back.setVisibility(View.GONE);
                    bingWebView.setVisibility(View.GONE);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchBox, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Enter is handled on key-down only, and returning true consumes it. Dictionary mode
        // queries and records history; web mode loads results. Any other key in web mode, once the
        // box holds more than two characters, asks for suggestions.
        searchBox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    searched = true;
                    String wordToSearch = searchBox.getText().toString();
                    if (wordToSearch.length() > 0) {
                        if(state == STATES.DICTIONARY) {
                            bingWebView.setVisibility(View.GONE);
                            queryDb(wordToSearch.toLowerCase());
                            HistoryManager.addToHistory(wordToSearch);
                            setHistoryArrayAdapter();
                        } else {
                            back.setVisibility(View.VISIBLE);
                            searchBing(wordToSearch);
                        }
                    }

                    return true;
                }

                if((searchBox.getText().length()>2) && (state == STATES.WEB)){
                    getSuggestionsAdapter(searchBox.getText().toString());
                }
                return false;
            }
        });

        // Restores the views' saved state by hand, then re-runs the query so the list matches the
        // text brought back in the box.
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
            String wordToSearch = searchBox.getText().toString();
            if (wordToSearch.length() > 0) {
                queryDb(wordToSearch.toLowerCase());
            }

        }

        // A long press shares the item through Util.share; returning true keeps onListItemClick
        // from also firing for the same press.
        final ListView lv = getListView();
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ExtendedCheckBox3 item = (ExtendedCheckBox3) arrayAdapter.getItem(position);
                Util.share(Dictionary.this, item);
                return true;
            }});
    }

    /**
     * Empty text loads nothing; it still shows the back button and hides the keyboard. Uri.encode
     * escapes the query, so "ice cream" is sent as "ice%20cream".
     */
    private void searchBing(String wordToSearch) {
        if(wordToSearch.length() != 0) {
            back.setVisibility(View.VISIBLE);
            bingWebView.loadUrl(BING + Uri.encode(wordToSearch));
            bingWebView.setVisibility(View.VISIBLE);
        }
        back.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bingWebView.getApplicationWindowToken(), 0);

    }

    /**
     * Builds a fresh adapter from a snapshot of HistoryManager.HISTORY, so it must be called again
     * after each history change for autocomplete to see it.
     */
    private void setHistoryArrayAdapter() {
        int size = HistoryManager.HISTORY.size();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Dictionary.this, R.layout.list_item,HistoryManager.HISTORY.toArray(new String[size]));
        searchBox.setAdapter(adapter);
    }

    /**
     * Sends one GET per call with the text encoded into the query string. The response is read as
     * a JSON array whose element at index 1 is the list of suggestion strings. That list replaces
     * the box's autocomplete adapter. Failed requests are ignored, which leaves the previous
     * adapter in place.
     */
    private void getSuggestionsAdapter(String s) {
        String url = "https://suggest.suggest-partner.example/SuggestionFeed/Suggestion?format=json&gd=YOUR_GD_ID&q=" + Uri.encode(s);
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                JSONArray simpleList = null;
                try {
                    simpleList = response.optJSONArray(1);

                    // Build the suggestion list for the search box
                    List<String> list = new ArrayList<String>();
                    // Each entry is read with getString; a JSONException ends the loop and the
                    // adapter is not replaced.
                    for (int i = 0; i < simpleList.length(); i++) {
                        list.add(simpleList.getString(i));
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(Dictionary.this, R.layout.list_item,list);
                    searchBox.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(jsonRequest);

    }

    /**
     * Speaks the tapped entry. With the full-text preference on, the definitions are added, and
     * the examples too when they are non-empty. For a word "run" that gives "run. Definitions:
     * <defs>. Examples: <examples>".
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Read the clicked entry aloud
        if (v == null || !mIsSpeechEnabled) {
            return;
        }

        ExtendedCheckBox3 item = (ExtendedCheckBox3) arrayAdapter.getItem(position);
        StringBuilder text = new StringBuilder(item.getText());
        boolean isSpeachForFullTextEnabled = mSharedPrefs.getBoolean(Constants.PREF_TTS_LISTEN_TO_DEFS_AND_EXAMPLES, false);
        if (isSpeachForFullTextEnabled) {
            text.append(". Definitions: ");
            text.append(item.getText2());
            if (item.getText3() != null && item.getText3().length() > 0) {
                text.append(". Examples: ");
                text.append(item.getText3());
            }
        }

        speak(text.toString());
    }

    /**
     * Reads again the preferences the settings screen may have changed. The background is set both
     * ways here, unlike in onCreate.
     */
    @Override
    public void onResume() {
        if (mSharedPrefs != null) {
            mIsSpeechEnabled = mSharedPrefs.getBoolean(Constants.PREF_ENABLE_TTS, true);
            mIsFullSearch = mSharedPrefs.getBoolean(Constants.PREF_FULL_SEARCH, false);
            mSearchType = getSearchType(mSharedPrefs.getString(Constants.PREF_SEARCH_TYPE,
                    Constants.SEARCH_TYPE_DEFAULT));

            mIsBgEnabled = mSharedPrefs.getBoolean(Constants.PREF_BACKGROUND, true);
            if (mIsBgEnabled) {
                getWindow()
                        .setBackgroundDrawableResource(R.drawable.background);
            } else {
                getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark);
            }

            // mIsBigTextEnabled holds the size the current adapter was built with. If the
            // preference now differs, the query is run again so a new adapter picks up the new
            // size; with an empty box that shows the favorites instead.
            if (mIsBigTextEnabled != mSharedPrefs.getBoolean(Constants.PREF_BIGGER_TEXT, false)) {
                queryDb(searchBox.getText().toString().toLowerCase());
            }

            PurchaseManager.isPremiumVersion(getApplicationContext());
        }

        super.onResume();
    }

    /**
     * Saves favorites and history in the same string forms that onCreate loads. commit writes them
     * synchronously before the activity pauses.
     */
    @Override
    public void onPause() {
        if (mSharedPrefs != null) {
            SharedPreferences.Editor ed = mSharedPrefs.edit();
            ed.putString(Constants.PREF_FAVORITES, FavoritesManager.favoritesToString());
            ed.putString(Constants.PREF_HISTORY, HistoryManager.historyToString());
            ed.commit();
        }

        // Stops any speech still playing once the screen is no longer in front.
        if (mTts != null) {
            mTts.stop();
        }

        super.onPause();
    }

    /**
     * Dismisses any dialog still showing, since a dialog outliving its activity leaks its window.
     * It then cancels unfinished tasks so their callbacks do not touch this screen, closes the
     * database, and releases the speech engine.
     */
    @Override
    public void onDestroy() {
        synchronized (db) {
            if (mProgdialog != null && mProgdialog.isShowing()) {
                mProgdialog.dismiss();
            }
            if (mProgdialogOpenDb != null && mProgdialogOpenDb.isShowing()) {
                mProgdialogOpenDb.dismiss();
            }

            if (mTaskDb != null && mTaskDb.getStatus() != AsyncTask.Status.FINISHED) {
                mTaskDb.cancel(true);
            }
            if (mTaskOpenDb != null && mTaskOpenDb.getStatus() != AsyncTask.Status.FINISHED) {
                mTaskOpenDb.cancel(true);
            }
            db.close();
        }

        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Reads the big-text preference before building the adapter, keeping mIsBigTextEnabled in step
     * with what is on screen for the check in onResume. The order follows the iteration of
     * FavoritesManager.FAVORITES.values().
     */
    private void showFavorites() {
        mIsBigTextEnabled = mSharedPrefs.getBoolean(Constants.PREF_BIGGER_TEXT, false);

        arrayAdapter = new ExtendedCheckBox3ListAdapter(Dictionary.this, mIsBigTextEnabled);
        // Show favorites
        ArrayList<ExtendedCheckBox3> elems = new ArrayList<ExtendedCheckBox3>(
                FavoritesManager.FAVORITES.values());
        for (ExtendedCheckBox3 elem : elems) {
            arrayAdapter.addItem(elem);
        }

        setListAdapter(arrayAdapter);
    }

    /**
     * Hides the keyboard first, then branches. Null or empty text shows the favorites and starts
     * no task. Otherwise the running query is cancelled, its dialog dismissed, and a new task
     * started on the trimmed text, so "  run " is looked up as "run". Callers lowercase the text
     * themselves.
     */
    private void queryDb(String text) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (text != null && text.length() > 0) {
            PurchaseManager.isPremiumVersion(getApplicationContext());
        }

        if (text == null || text.length() == 0) {
            showFavorites();

            return;
        }

        if (mTaskDb != null) {
            mTaskDb.cancel(true);
        }

        if (mProgdialog != null) {
            mProgdialog.dismiss();
            mProgdialog = null;
        }

        mTaskDb = getDbTask(text.trim());
        mTaskDb.execute();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and only handle the dialog; db.open
     * runs in doInBackground. If the task is cancelled, onPostExecute is skipped and onDestroy
     * dismisses the dialog instead.
     */
    private AsyncTask<Void, Void, Void> getOpenDbTask() {
        return new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                mProgdialogOpenDb = ProgressDialog.show(Dictionary.this, null,getString(R.string.loading_db_wait), true,false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                db.open();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (mProgdialogOpenDb != null) {
                    mProgdialogOpenDb.dismiss();
                    mProgdialogOpenDb = null;
                }
            }
        };
    }

    /**
     * Returns a one-shot task that looks up the given text. It collects rows into elems in the
     * background and builds the adapter on the main thread in onPostExecute.
     */
    private AsyncTask<Void, Boolean, Boolean> getDbTask(final String text) {
        return new AsyncTask<Void, Boolean, Boolean>() {

            // Rows are read only while this stays true; onCancelled sets it false.
            private volatile boolean running = true;
            private List<ExtendedCheckBox3> elems = new LinkedList<ExtendedCheckBox3>();

            @Override
            protected void onCancelled() {
                running = false;
            }

            @Override
            protected void onPreExecute() {
                // Created cancelable, so pressing back or tapping outside the dialog cancels the
                // task through cancel(true).
                mProgdialog = ProgressDialog.show(Dictionary.this, null,getString(R.string.loading_wait), true,true);
                mProgdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }});
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Substring search needs at least two characters
                    if (mSearchType == 3 && text.length() < 2) {
                        if (mProgdialog != null) {
                            mProgdialog.dismiss();
                            mProgdialog = null;
                        }
                        return true;
                    }

                    // The cursor is read for the columns en, definitions and examples, one
                    // dictionary entry per row.
                    Cursor cursor = db.queryDict(text, mSearchType, mIsFullSearch);
                    try {

                        // Populate list of items from the cursor
                        if (cursor.moveToFirst()) {
                            while(running && !cursor.isAfterLast()) {

                                String en = cursor.getString(cursor.getColumnIndex("en"));
                                String definitions = cursor.getString(cursor.getColumnIndex("definitions"));
                                String examples = cursor.getString(cursor.getColumnIndex("examples"));

                                // Each row becomes an unchecked item, then is checked if
                                // FavoritesManager already holds it, so favorites stay marked in
                                // search results.
                                ExtendedCheckBox3 item = new ExtendedCheckBox3(en, definitions, examples, false);
                                // Favorites are keyed by the definitions as getText2 shows them.
                                item.setChecked(FavoritesManager.isFavorite(en, item.getText2()));
                                elems.add(item);
                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        // Closes the cursor even when reading a row throws.
                        cursor.close();
                    }

                } catch (Exception e) {
                    if (mProgdialog != null) {
                        mProgdialog.dismiss();
                        mProgdialog = null;
                    }
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A cancelled task never reaches here, so a newer query's list is never
                // overwritten by an older one. On success the big-text preference is read again
                // and a new adapter replaces the old one.
                if (result) {
                    mIsBigTextEnabled = mSharedPrefs.getBoolean(Constants.PREF_BIGGER_TEXT, false);
                    arrayAdapter = new ExtendedCheckBox3ListAdapter(Dictionary.this, mIsBigTextEnabled);

                    for (ExtendedCheckBox3 item : elems) {
                        arrayAdapter.addItem(item);
                    }
                    setListAdapter(arrayAdapter);
                    if (mProgdialog != null) {
                        mProgdialog.dismiss();
                        mProgdialog = null;
                    }

                } else {
                    Toast.makeText(Dictionary.this, "Some thing happend try again", Toast.LENGTH_SHORT).show();
                }

            }

        };

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // Premium users do not see the upgrade item.
        if (PurchaseManager.isPremiumVersion(getApplicationContext())) {
            menu.findItem(R.id.ad_free_version).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ad_free_version: {
                Intent intent = new Intent(Dictionary.this, BillingActivity.class);
                startActivity(intent);
                return true;
            }
            // Offers export and clear always, and adds backup and restore when external storage is
            // mounted. The codes 0 to 3 in the switch follow that order.
            case R.id.favorites: {
                // Verify permissions for Android M
                FileUtil.requestPermission(Dictionary.this);
                boolean filesAccess = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

                CharSequence[] options = { getString(R.string.export_favorites), getString(R.string.clear_favorites) };
                if (filesAccess) {
                    options = new CharSequence[] { getString(R.string.export_favorites), getString(R.string.clear_favorites), getString(R.string.backup_favorites),
                            getString(R.string.restore_favorites) };
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(Dictionary.this);
                builder.setTitle(getString(R.string.favorites));
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int code) {
                        switch (code) {
                            case 0: {
                                // export favorites
                                String dataToShare = FavoritesManager.exportFavorites();

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, dataToShare);
                                startActivity(Intent.createChooser(sendIntent, getString(R.string.export_favorites)));
                                break;
                            }
                            case 1: {
                                // clear favorites
                                AlertDialog.Builder builder = new AlertDialog.Builder(Dictionary.this);
                                builder.setMessage(getString(R.string.clear_favorites_prompt)).setCancelable(true)
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int code) {
                                                // Loads favorites from an empty string, then
                                                // showFavorites redraws the list from
                                                // FavoritesManager.FAVORITES.
                                                FavoritesManager.setFavoritesFromString("");
                                                showFavorites();
                                            }
                                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();

                                break;
                            }
                            case 2: {
                                // backup favorites
                                AlertDialog.Builder builder = new AlertDialog.Builder(Dictionary.this);
                                builder.setMessage(getString(R.string.backup_favorites_prompt)).setCancelable(true)
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int code) {
                                                // Backs up the same serialized form onPause saves,
                                                // which is why restore can pass the file back to
                                                // setFavoritesFromString; the returned boolean picks
                                                // the toast.
                                                if (FileUtil.writeInSdCard(Constants.BACKUP_FILE_NAME, FavoritesManager.favoritesToString())) {
                                                    Toast.makeText(getApplicationContext(), R.string.backup_favorites_success, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), R.string.backup_favorites_error, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();

                                break;
                            }
                            case 3: {
                                // restore favorites
                                AlertDialog.Builder builder = new AlertDialog.Builder(Dictionary.this);
                                builder.setMessage(getString(R.string.restore_favorites_prompt)).setCancelable(true)
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int code) {
                                                // A null read shows the error toast. Otherwise the
                                                // content is trimmed, loaded as the favorites, and
                                                // shown at once.
                                                String content = FileUtil.readFromSdCard(Constants.BACKUP_FILE_NAME);
                                                if(content != null) {
                                                    FavoritesManager.setFavoritesFromString(content.trim());
                                                    showFavorites();
                                                    Toast.makeText(getApplicationContext(), R.string.restore_favorites_success, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), R.string.restore_favorites_error, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();

                                break;
                            }
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                return true;
            }
            case R.id.clear_history: {
                // Clears only the in-memory history; onPause writes the empty history back to the
                // preferences.
                HistoryManager.HISTORY.clear();
                setHistoryArrayAdapter();

                return true;
            }
            case R.id.settings: {
                Intent intent = new Intent(Dictionary.this, Preferences.class);
                startActivity(intent);
                return true;
            }
            case R.id.pp: {
                // Opens in a browser the URL held in the pp string resource.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getText(R.string.pp).toString()));
                startActivity(intent);
                return true;
            }
            case R.id.about: {
                Intent intent = new Intent(this, About.class);
                startActivity(intent);
                return true;
            }
            case R.id.share: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.android_market_share_link).toString());
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the voice data check passed, the engine is created and onInit runs once it is ready.
        // Otherwise, if speech is enabled, the user is offered the install screen; answering no
        // turns speech off in the preferences, which onResume reads back.
        if (requestCode == Constants.TTS_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                mTts = new TextToSpeech(this, this);
            } else if (mIsSpeechEnabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.tts_prompt)).setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int code) {
                                Intent installIntent = new Intent();
                                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                                startActivity(installIntent);
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        SharedPreferences.Editor ed = mSharedPrefs.edit();
                        ed.putBoolean(Constants.PREF_ENABLE_TTS, false);
                        ed.commit();
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Sets the engine's language from the preferred locale. Missing or unsupported language data
     * is only logged, and speak still passes text to the engine.
     */
    @Override
    public final void onInit(final int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = mTts.setLanguage(getLocaleFromPrefs());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e(TAG, "Language is not available.");
            }
        } else {
            Log.e(TAG, "Could not initialize TextToSpeech.");
        }
    }

    protected final void speak(String text) {
        if (mTts != null) {
            // remove phonetics
            String toSpeak = text.replaceAll("\\[.+?\\]", "");
            mTts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Any name other than the US or UK constants falls back to DEFAULT_LOCALE.
     */
    private Locale getLocaleFromPrefs() {
        if (mPrefLocale.equals(Constants.LOCALE_NAME_EN_US)) {
            return Constants.US_LOCALE;
        } else if (mPrefLocale.equals(Constants.LOCALE_NAME_EN_UK)) {
            return Constants.UK_LOCALE;
        }

        return Constants.DEFAULT_LOCALE;
    }

    /**
     * An unrecognised preference string maps to 2, the same value the field starts with.
     */
    private int getSearchType(String prefsSearchType) {
        if (prefsSearchType.equals(Constants.SEARCH_TYPE_EXACT_MATCH)) {
            return 1;
        } else if (prefsSearchType.equals(Constants.SEARCH_TYPE_ANY_SUBSTRING)) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void onBackPressed() {


        // In web mode with page history, the last pushed text (the current page's) is dropped and
        // the one now on top is shown. For example, [a, b] becomes [a] and the box shows "a".
        // wentBack stops the page reload from pushing again.
        if(state == STATES.WEB){
            if (bingWebView.canGoBack()) {
                if (searchs.size() > 0) {
                    searchBox.setText(searchs.remove(searchs.size() - 1));
                }
                if(searchs.size() > 0) {
                    searchBox.setText(searchs.get(searchs.size() - 1));
                }
                searched = false;
                wentBack = true;
                bingWebView.goBack();
                return;
            }



            // With no web history left, it returns to dictionary mode. rdgroup.check fires the
            // radio listener when the selection changes; the box is then emptied, queryDb shows
            // favorites, and the list is finally replaced with an empty adapter.
            state = STATES.DICTIONARY;
            rdgroup.check(R.id.rbDict);
            back.setVisibility(View.GONE);
            searchBox.setText("");
            bingWebView.setVisibility(View.GONE);
            queryDb("");
            arrayAdapter = new ExtendedCheckBox3ListAdapter(Dictionary.this, mIsBigTextEnabled);
            setListAdapter(arrayAdapter);
        } else {
            // Outside web mode the default back behaviour applies.
            super.onBackPressed();
        }
    }

    /**
     * Only onPageStarted does real work, keeping the searchs stack in step with pages. The other
     * overrides log and defer to the default behaviour.
     */
    public class DicClientWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("Dict WV", "onPageStarted");
            // Skips about:blank so that blanking the view does not push an entry.
            if("about:blank".equals(url))return;
            // Link clicks and redirects start pages too; each pushes the box text as it stands at
            // that moment.
            if(!wentBack)
                searchs.add(searchBox.getText().toString());
            wentBack = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("Dict WV", "onPageFinished");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.i("Dict WV", "onReceivedError");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.i("Dict WV", "onReceivedHttpError");
        }

        /**
         * Logs the error; the default WebViewClient behaviour cancels the load.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            Log.i("Dict WV", "onReceivedSslError");
        }


        /**
         * The default returns false, so the WebView loads every URL itself instead of handing it
         * to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Adds no overrides; the WebView gets the default chrome behaviour.
     */
    public class DictWebChromeClient extends WebChromeClient {

    }




}
