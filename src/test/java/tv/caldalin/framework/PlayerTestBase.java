/*
 * Shared fixture: each test gets a fresh StreamServer with the five stream resources and an
 * activity that is already set up. The helpers read native calls from the "QtvNative" log and wait
 * for them while running the main looper.
 */
package tv.caldalin.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the activity as Android does and plays the tests' streams from a local server through the player proxy. */
abstract class PlayerTestBase {
    ActivityController<QtvFrameworkActivity> controller;
    QtvPlayerProxy proxy;
    StreamServer server;

    @Before
    public void start() throws IOException {
        server = new StreamServer();
        for (String name : new String[] {"stream.mpd", "master.m3u8", "low.m3u8", "subs.vtt", "Manifest"}) {
            // Only .m3u8 files get the HLS MIME type; the rest are served as text/plain.
            server.serve("/" + name, name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "text/plain", resource(name));
        }
        controller = Robolectric.buildActivity(QtvFrameworkActivity.class).setup();
        proxy = controller.get().playerProxy;
    }

    @After
    public void stop() {
        // Runs the remaining lifecycle steps in order, then closes the server and clears the CAS
        // properties a test may set.
        controller.pause().stop().destroy();
        server.close();
        System.clearProperty("qtv.cas.type");
        System.clearProperty("qtv.cas.options");
        System.clearProperty("qtv.cas.delegate");
    }

    static String resource(String name) throws IOException {
        // getResourceAsStream returns null for a missing file, which fails here with a
        // NullPointerException.
        try (InputStream in = PlayerTestBase.class.getResourceAsStream("/streams/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static List<String> nativeCalls() {
        return ShadowLog.getLogsForTag("QtvNative").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Runs the main looper (and real time for background loads) until a native call starts with the prefix. */
    static String awaitNative(String prefix) throws InterruptedException {
        // Up to 1000 rounds, each a real 10 ms sleep for background loading threads plus 20 ms of
        // looper time, so about 10 s of wall time pass before failing.
        for (int i = 0; i < 1000; i++) {
            for (String call : nativeCalls()) {
                if (call.startsWith(prefix)) return call;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("no native " + prefix + " in " + nativeCalls());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void play(String url, String... headers) throws InterruptedException {
        // Clears the log so the waits and checks below see only this start's calls.
        ShadowLog.clear();
        proxy.internalStart(new QtvPlayerProxy.PlayArgs(url, 0, -1, -1, -1, false, false, null, headers));
        awaitNative("onPlayerStateChanged(4, true)");
        // State 2 must also have been reported during this start.
        assertTrue(nativeCalls().contains("onPlayerStateChanged(2, true)"));
    }
}
