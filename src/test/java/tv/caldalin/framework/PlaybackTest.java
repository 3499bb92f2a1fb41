/*
 * End-to-end playback tests on the base class's local server. Each test plays a stream through
 * QtvPlayerProxy and checks container name, duration, positions, speed, volume and statistics,
 * plus the calls the player made to the native layer. Cases cover DASH, HLS, Smooth Streaming,
 * progressive files, UDP multicast, authentication, load errors, live DASH, an HDMI audio change
 * and HLS time shift.
 */
package tv.caldalin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.view.View;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tv.caldalin.smlexoplayer.StreamStatistics;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends PlayerTestBase {

    static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void dashPlaysAndAnswersTheNativeLayer() throws Exception {
        play(server.url("/stream.mpd"));
        assertEquals("dash", proxy.getContainerName());
        assertEquals(0, proxy.getCurrentMediaType());
        // stream.mpd is static with mediaPresentationDuration PT1M0S, which is the 60000 ms
        // checked here.
        assertEquals(60000, proxy.getDuration());
        assertEquals(View.GONE, controller.get().findViewById(65533).getVisibility());

        // idle advances the main looper's clock, so at least 2000 ms of playback must show in the
        // position.
        idle(2000);
        assertTrue(proxy.getCurrentPosition() >= 2000);
        proxy.setPosition(30000);
        // A seek counts as accepted if it lands within 100 ms after the target.
        assertTrue(proxy.getCurrentPosition() >= 30000 && proxy.getCurrentPosition() < 30100);
        proxy.setSpeed(0);
        long paused = proxy.getCurrentPosition();
        // Speed 0 pauses: a further second of looper time leaves the position unchanged.
        idle(1000);
        assertEquals(0, proxy.getSpeed());
        assertEquals(paused, proxy.getCurrentPosition());
        proxy.setSpeed(1);
        assertEquals(1, proxy.getSpeed());

        proxy.setVolumeLevel(0.5f);
        proxy.setMute(true);
        idle(50);
        // Both the set level 0.5 and the muted level 0.0 must appear in the audio renderer's log.
        assertTrue(logged("AudioRenderer", "volume 0.5") && logged("AudioRenderer", "volume 0.0"));
        assertTrue(proxy.isMuted());

        StreamStatistics statistics = proxy.getStreamStatistics();
        assertEquals(StreamStatistics.SOURCE_TYPE_DASH, statistics.sourceType);
        assertTrue(Arrays.toString(statistics.availableBitrates).contains("500000, 2000000"));

        // Stopping is reported as onPlayerDestroy() and shows view 65533 again.
        proxy.internalStop();
        awaitNative("onPlayerDestroy()");
        assertEquals(View.VISIBLE, controller.get().findViewById(65533).getVisibility());
    }

    @Test
    public void everyStreamTypePlaysThroughItsLoader() throws Exception {
        play(server.url("/master.m3u8"));
        assertEquals("hls", proxy.getContainerName());
        assertEquals(20000, proxy.getDuration());

        play(server.url("/Manifest"));
        assertEquals("smoothstreaming", proxy.getContainerName());
        assertEquals(30000, proxy.getDuration());

        server.serve("/movie.mp4", "video/mp4", "movie");
        play(server.url("/movie.mp4"));
        assertEquals("extractor", proxy.getContainerName());

        // A local path without a URL scheme also goes through the extractor route.
        File file = File.createTempFile("movie", ".ts");
        Files.writeString(file.toPath(), "movie");
        play(file.getAbsolutePath());
        assertEquals("extractor", proxy.getContainerName());

        // no extension: the type comes from the answer to a HEAD request
        server.serve("/channel", "application/dash+xml", resource("stream.mpd"));
        play(server.url("/channel"));
        assertEquals("dash", proxy.getContainerName());
        assertTrue(server.requests.containsKey("HEAD /channel"));
    }

    @Test
    public void multicastPlaysWhatALocalSenderSends() throws Exception {
        try (DatagramSocket sender = new DatagramSocket()) {
            int port;
            // The probe only finds a free port and is closed before play so the player can use
            // that port.
            try (DatagramSocket probe = new DatagramSocket()) {
                port = probe.getLocalPort();
            }
            // Sends up to 300 zero-filled 188-byte packets 10 ms apart to the loopback port,
            // stopping early when the sender closes at the end of the test or a send fails.
            Thread feed = new Thread(() -> {
                byte[] packet = new byte[188];
                for (int i = 0; i < 300 && !sender.isClosed(); i++) {
                    try {
                        sender.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), port));
                        Thread.sleep(10);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            feed.start();
            play("udp://127.0.0.1:" + port);
            assertEquals("multicast", proxy.getContainerName());
        }
    }

    @Test
    public void headersAndBasicAuthenticationReachTheServer() throws Exception {
        // The server requires these credentials, and the test supplies them through qtv.auth
        // system properties, which are cleared in finally so that no later test inherits them.
        server.basicAuth = "qtv:secret";
        System.setProperty("qtv.auth.user", "qtv");
        System.setProperty("qtv.auth.password", "secret");
        try {
            play(server.url("/stream.mpd"), "X-Qtv-Token", "t1", "X-Qtv-Box", "b2");
        } finally {
            System.clearProperty("qtv.auth.user");
            System.clearProperty("qtv.auth.password");
        }
        String request = server.requests.get("GET /stream.mpd");
        // The server records each header as name=[values] with the name normalised, hence
        // X-qtv-token; the request text doubles as the failure message.
        assertTrue(request, request.contains("X-qtv-token=[t1]") && request.contains("X-qtv-box=[b2]"));
        assertTrue(nativeCalls().contains("onPlayerGetAuthentication(" + server.url("/stream.mpd") + ")"));
    }

    @Test
    public void loadErrorsReachTheNativeLayerAndTheNextStartPlays() throws Exception {
        proxy.internalStart(new QtvPlayerProxy.PlayArgs(server.url("/missing.mpd")));
        assertTrue(awaitNative("onPlayerError(").contains("404"));
        // Clearing the log keeps the first onPlayerError from satisfying the second wait.
        ShadowLog.clear();
        proxy.internalStart(new QtvPlayerProxy.PlayArgs("http://127.0.0.1:1/movie.mp4"));
        assertTrue(awaitNative("onPlayerError(").contains("Connection refused"));
        // A normal start afterwards must still reach state 4, so load errors leave the proxy
        // usable.
        play(server.url("/stream.mpd"));
    }

    @Test
    public void liveDashSeeksStopAtTheLiveEdge() throws Exception {
        // Turns stream.mpd into a live manifest by swapping the static type and duration for a
        // dynamic type with an availability start.
        play(server.serve("/live.mpd", "application/dash+xml", resource("stream.mpd").replace("type=\"static\" mediaPresentationDuration=\"PT1M0S\"",
                "type=\"dynamic\" availabilityStartTime=\"2026-01-01T00:00:00Z\"")));
        assertEquals(StreamStatistics.SOURCE_TYPE_DASH_LIVE, proxy.getStreamStatistics().sourceType);
        proxy.setPosition(5000);
        assertTrue(proxy.getCurrentPosition() >= 5000 && proxy.getCurrentPosition() < 5100);
        // A seek far beyond the live edge is clamped, so the position stays under Long.MAX_VALUE /
        // 4.
        proxy.setPosition(Long.MAX_VALUE / 2);
        assertTrue(proxy.getCurrentPosition() < Long.MAX_VALUE / 4);
    }

    @Test
    public void hdmiAudioChangeRestartsThePlayer() throws Exception {
        play(server.url("/stream.mpd"));
        ShadowLog.clear();
        // An HDMI plug report with AC3 and 6 channels must destroy the player and start it again,
        // keeping speed 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG)
                .putExtra(AudioManager.EXTRA_ENCODINGS, new int[] {AudioFormat.ENCODING_AC3})
                .putExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 6));
        awaitNative("onPlayerStateChanged(4, true)");
        assertTrue(nativeCalls().indexOf("onPlayerDestroy()") < nativeCalls().indexOf("onPlayerStateChanged(4, true)"));
        assertEquals(1, proxy.getSpeed());
    }

    @Test
    public void hlsTimeShiftAsksTheNativeUrlCreator() throws Exception {
        play(server.url("/master.m3u8"));
        // Playing the master playlist hands the URL of the low.m3u8 variant to the native URL
        // creator.
        assertTrue(nativeCalls().contains("setUrl(" + server.url("/low.m3u8") + ")"));
        proxy.setPosition(5000);
        assertEquals("waitForUrl(1000)", awaitNative("waitForUrl("));
        // The 5000 ms seek reaches the native side in seconds, as modifyUrl(0.0, 5.0), after a
        // waitForUrl(1000).
        assertTrue(nativeCalls().contains("modifyUrl(0.0, 5.0)"));
    }
}
