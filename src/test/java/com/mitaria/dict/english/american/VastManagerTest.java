/*
 * Tests VastManager.playAd under Robolectric against a local HTTP server that serves the companion
 * image and records every requested path. Before each test the server starts on a free port, the
 * shadow media player is told the ad audio lasts 15000 ms, and the app's Dictionary activity is
 * started. Each test builds a JSON ad whose URLs point at that server. It then advances the main
 * looper clock to check which tracking paths are requested, when the completion callback runs and
 * what a companion tap does.
 */
package com.mitaria.dict.english.american;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VastManagerTest {

    private HttpServer server;
    /**
     * Synchronized because the server's own thread appends paths while the test thread reads them.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counts runs of the completion callback passed to playAd.
     */
    private final AtomicInteger completed = new AtomicInteger();
    private String base;
    private Dictionary activity;
    private ImageView companion;

    @Before
    public void serveAd() throws Exception {
        // A real PNG from the app's resources, so the companion ImageView receives a decodable
        // drawable.
        final byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/star_on.png"));
        // Port 0 lets the system choose a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getPath());
            // Paths ending in .png get the image; every other path gets the body "ok".
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? image : "ok".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A duration of 15000 ms is what lets the first test expect completion exactly 15 s after
        // playback starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/ad.mp3"), new ShadowMediaPlayer.MediaInfo(15000, 0));

        activity = App.start().get();
        // Drops the activity started during launch, so later getNextStartedActivity calls see only
        // intents caused by the ad.
        shadowOf(activity).getNextStartedActivity();
        companion = new ImageView(activity);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private JSONObject ad(boolean withMedia) throws Exception {
        StringBuilder tracking = new StringBuilder();
        // Five entries, /track0 to /track4, although only /track1 to /track3 are expected to be
        // requested.
        for (int i = 0; i < 5; i++) {
            tracking.append(i > 0 ? "," : "").append("{\"content\":\"").append(base).append("/track").append(i).append("\"}");
        }
        String media = withMedia ? "\"MediaFiles\":{\"MediaFile\":[{\"content\":\" " + base + "/ad.mp3 \"}]}," : "";
        return new JSONObject("{\"Linear\":{" + media + "\"TrackingEvents\":{\"Tracking\":[" + tracking + "]}},"
                + "\"CompanionAds\":{\"Companion\":{\"CompanionClickThrough\":\"https://advertiser.example/landing\","
                + "\"StaticResource\":{\"content\":\"" + base + "/companion.png\"},\"TrackingEvents\":{\"Tracking\":[]}}}}");
    }

    private List<String> tracked() {
        List<String> tracked = new ArrayList<>();
        // Copying to an array first keeps the loop from racing with the server thread's appends.
        for (String hit : hits.toArray(new String[0])) {
            if (hit.startsWith("/track")) {
                tracked.add(hit);
            }
        }
        return tracked;
    }

    private static void advance(long millis) {
        // Runs every main-looper message that falls due within the given window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsFiresTrackingEveryThreeSecondsAndCompletes() throws Exception {
        VastManager.getInstance(activity).playAd(ad(true), companion, completed::incrementAndGet);
        // The companion image arrives over HTTP, so the test waits for it before counting time.
        App.waitFor(() -> companion.getDrawable() != null);
        // Tracking fires at 3000, 6000 and 9000 ms: each pass advances to 1 ms short of a tick,
        // asserts nothing new, then steps onto the tick.
        for (int n = 1; n <= 3; n++) {
            advance(2999);
            // Gives an early request time to reach the server, so the count check can catch it.
            Thread.sleep(200);
            assertEquals(n - 1, tracked().size());
            advance(1);
            final int expected = n;
            App.waitFor(() -> tracked().size() == expected);
        }
        // The clock is at 9000 ms here, so 14999 ms must not complete and 15000 ms must.
        advance(5999);
        assertEquals(0, completed.get());
        advance(1);
        assertEquals(1, completed.get());
        Thread.sleep(200);
        assertEquals(List.of("/track1", "/track2", "/track3"), tracked());
    }

    @Test
    public void tapOnCompanionStopsPlaybackAndOpensClickThrough() throws Exception {
        JSONObject ad = ad(true);
        ad.getJSONObject("Linear").remove("TrackingEvents");
        VastManager.getInstance(activity).playAd(ad, companion, completed::incrementAndGet);
        // One second in, before the first three-second tick.
        advance(1000);
        companion.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://advertiser.example/landing", intent.getDataString());
        // Runs well past the 15000 ms duration to show that a tap stops completion from ever
        // firing.
        advance(20000);
        assertEquals(0, completed.get());
    }

    @Test
    public void adWithoutMediaCompletesAtOnce() throws Exception {
        VastManager vast = VastManager.getInstance(activity);
        vast.playAd(ad(false), companion, completed::incrementAndGet);
        // With no MediaFiles, completion runs during the playAd call itself, without any looper
        // advance.
        assertFalse(vast.canPlay());
        assertEquals(1, completed.get());
    }
}
