/*
 * Plays one audio ad described by a JSON object. It first clears the previous ad's state, then
 * reads the last media file and its tracking list from Linear, and a companion image and
 * click-through URL from CompanionAds. It then streams the audio through MediaPlayer. While the
 * audio plays, a Handler fires tracking URLs every three seconds through a Volley queue, which the
 * static fireEvent also uses. The companion image is loaded into the caller's ImageView, and a tap
 * on the image stops playback and opens the click-through. getInstance must run before fireEvent,
 * because both use the one static queue.
 */
package com.mitaria.dict.english.american;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.firestore.FirebaseFirestore;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VastManager {

    static final String TAG = "VastManager";

    /**
     * The activity this instance was made for. getInstance compares it by identity, and goToAd
     * starts the click-through from it.
     */
    Activity activity;
    private ImageView vastImageView;

    private String BUNDLE;
    private static VastManager instance;
    private static RequestQueue requestQueue;

    /**
     * Index of the next tracking entry to fire. Entry 0 is skipped, so the index starts at 1, and
     * clearAllVast resets it to 1.
     */
    private int trackingPos = 1;
    /**
     * Created together with the instance, so it posts to the looper of the thread that calls
     * getInstance.
     */
    private Handler handler = new Handler();

    private String mAudioAdPath;
    private String impressionUrl;
    private String clickThrough;

    private JSONArray linearTrackingArray;
    private JSONArray companionTrackingArray;

    private String audioImageAdResource;
    private MediaPlayer mPlayer;

    private String ip;
    private String advertId;
    private String lang;
    FirebaseFirestore database;

    Map<String, Object> keys;

    ArrayList<Map<String, Object>> vasts = new ArrayList<>();

    /**
     * The one instance, made anew for each activity with its own Volley queue. The previous
     * activity's queue is stopped, so restarts leave no idle dispatcher threads behind.
     */
    public static VastManager getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new VastManager();
            instance.activity = activity;
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(activity);
        }
        return instance;
    }

    /**
     * Plays one ad, the object that holds Linear and CompanionAds. Tracking starts with playback
     * when the ad lists two or more tracking events, the companion image is shown in imageView and
     * a tap on it opens the click-through. listener hears when playback ends, or at once when the
     * ad has nothing to play.
     */
    public void playAd(JSONObject ad, ImageView imageView, final CompleteVastListener listener) {
        // Reset first, so an ad without Linear or CompanionAds cannot reuse the previous ad's URLs
        // or tracking.
        clearAllVast();
        tryGetMedia(ad);
        tryGetCompanionAds(ad);
        // With no audio URL there is nothing to play, so the listener is told at once and no image
        // or click handler is set up.
        if (!canPlay()) {
            listener.onComplete();
            return;
        }

        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mAudioAdPath);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    // Tracking is scheduled only when there are at least two entries;
                    // startPostDelay shows which indexes fire.
                    if (linearTrackingArray != null && linearTrackingArray.length() > 1) {
                        startPostDelay();
                    }
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onComplete();
                }
            });
            // Preparation runs asynchronously, so loading the source does not block the calling
            // thread; playback starts in onPrepared.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + mAudioAdPath, e);
            listener.onComplete();
            return;
        }

        // The image view is wired only after the player is set up, so a failed setup leaves the
        // view untouched.
        vastImageView = imageView;
        vastImageView.setOnClickListener(goToAd);
        if (audioImageAdResource != null && !audioImageAdResource.isEmpty()) {
            // Size limits of 0 let Volley decode the image at full size. There is no error
            // listener, so a failed load leaves the image as it was.
            requestQueue.add(new ImageRequest(audioImageAdResource, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    vastImageView.setImageBitmap(bitmap);
                }
            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, null));
        }
    }

    /**
     * Clears every per-ad field that playAd and canPlay read. The player and the image view are
     * left as they are.
     */
    private void clearAllVast() {
        mAudioAdPath = null;
        clickThrough = null;
        audioImageAdResource = null;
        companionTrackingArray = null;
        linearTrackingArray = null;
        trackingPos = 1;
    }

    /**
     * Takes the last entry of MediaFiles.MediaFile as the audio URL, with spaces removed. Any
     * missing link throws and is caught. A missing content value leaves mAudioAdPath null, so
     * canPlay returns false. Missing TrackingEvents still leaves the URL set, so the ad plays
     * without tracking.
     */
    private void tryGetMedia(JSONObject json) {

        try {
            if (json.optJSONObject("Linear") != null) {

                JSONObject linear = json.optJSONObject("Linear");

                if (linear.optJSONObject("MediaFiles") != null) {

                    JSONArray mediaFileArray = linear.optJSONObject("MediaFiles").optJSONArray("MediaFile");
                    // length() - 1 picks the last media file. An empty array throws here and
                    // leaves the ad unplayable.
                    JSONObject mediaFile = mediaFileArray.getJSONObject(mediaFileArray.length() - 1);
                    mAudioAdPath = mediaFile.optString("content", null).replace(" ", "");
                    linearTrackingArray = linear.optJSONObject("TrackingEvents").optJSONArray("Tracking");
                    trackingPos = 1;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the companion click-through, the image URL and the tracking list, and removes spaces
     * from both URLs. All steps share one catch, so parsing stops at the first exception. With no
     * CompanionClickThrough, the replace throws after the image URL has been read, so that URL
     * keeps its spaces and the tracking list stays null.
     */
    private void tryGetCompanionAds(JSONObject json) {

        try {
            if (json.optJSONObject("CompanionAds") != null) {

                JSONObject companionAds = json.optJSONObject("CompanionAds");

                if (companionAds.optJSONObject("Companion") != null) {

                    JSONObject companion = companionAds.optJSONObject("Companion");
                    clickThrough = companion.optString("CompanionClickThrough", null);
                    audioImageAdResource = companion.optJSONObject("StaticResource").optString("content");
                    clickThrough = clickThrough.replace(" ", "");
                    audioImageAdResource = audioImageAdResource.replace(" ", "");
                    companionTrackingArray = companion.optJSONObject("TrackingEvents").optJSONArray("Tracking");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends a GET request to path on the shared static queue and only logs the outcome; the
     * response body is not used. getInstance must have run first so that the queue exists.
     */
    public static void fireEvent(final String path) {
        StringRequest request = new StringRequest(Request.Method.GET, path, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.i("Fire Event API Success", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("Fire Event API Failed", path);
            }
        });

        requestQueue.add(request);
    }

    /**
     * Fires one tracking entry every 3000 ms, starting at trackingPos, and reschedules itself
     * while more than one index lies beyond the new position. With six entries it fires indexes 1,
     * 2, 3 and 4 at 3, 6, 9 and 12 seconds; indexes 0 and 5 are not fired.
     */
    private void startPostDelay() {

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                fireEvent(linearTrackingArray.optJSONObject(trackingPos).optString("content"));
                trackingPos += 1;

                if (linearTrackingArray.length() - 1 > trackingPos) {
                    startPostDelay();
                }
            }

        }, 3000);
    }

    /**
     * Tap handler for the companion image. It stops audio that is still playing, then opens
     * clickThrough in a viewer. Any exception, such as from a null player or URL, is caught, and
     * the tap then does nothing further.
     */
    View.OnClickListener goToAd = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough));
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        }
    };

    /**
     * True only when a non-empty audio URL was parsed for the current ad.
     */
    public boolean canPlay() {

        return (mAudioAdPath != null && !mAudioAdPath.isEmpty());
    }

    /**
     * Returns the first non-loopback address of the chosen family across all interfaces, or ""
     * when there is none or an error occurs. An address counts as IPv4 when it contains no ':'.
     * IPv6 results drop the zone after '%' and are upper-cased, so "fe80::1%wlan0" becomes
     * "FE80::1".
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
