/*
 * Checks player rules outside a running player. ContentTypeDetector picks a stream type from the
 * URL extension, then the mime type, then an asynchronous HEAD request; CacheStore shares
 * bandwidth estimates per host with a bounded number of hosts; HD filtering in SessionLoader
 * depends on the option and the qtv.drm.securityLevel property; and SmartDrm.configure validates
 * its settings.
 */
package tv.caldalin.smlexoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    @Test
    public void typeComesFromTheExtensionThenTheMimeTypeThenAHeadRequest() {
        // Starts at -2, a value no type uses, so the check below proves the callback ran.
        int[] detected = {-2};
        TypeCallback callback = type -> detected[0] = type;
        // The query string after .m3u8 doesn't hide the extension, and the callback gets the same
        // type 2.
        assertEquals(2, ContentTypeDetector.detectType("http://h/live/index.m3u8?t=1", null, null, null, callback));
        assertEquals(2, detected[0]);
        assertEquals(0, ContentTypeDetector.detectType("http://h/a.mpd", null, null, null, null));
        assertEquals(1, ContentTypeDetector.detectType("http://h/a.ism", null, null, null, null));
        assertEquals(1, ContentTypeDetector.detectType("http://h/a.isml/Manifest", null, null, null, null));
        assertEquals(3, ContentTypeDetector.detectType("udp://239.0.0.1:1234", null, null, null, null));
        // No extension here, so the given dash mime type decides.
        assertEquals(0, ContentTypeDetector.detectType("http://h/channel", "application/dash+xml", null, null, callback));
        assertEquals(2, ContentTypeDetector.typeFromMimeType("application/x-mpegURL"));
        // The mime type is matched case-insensitively, and parameters after ";" are ignored.
        assertEquals(2, ContentTypeDetector.typeFromMimeType("application/x-mpegurl"));
        assertEquals(0, ContentTypeDetector.typeFromMimeType("application/dash+xml; charset=utf-8"));
        assertEquals(4, ContentTypeDetector.typeFromMimeType("video/mp4"));
        assertEquals(4, ContentTypeDetector.detectType("/sdcard/movie.ts", null, null, null, null));
        // nothing in the URL or the request: the type is asked for with a HEAD request, answered later
        assertEquals(-1, ContentTypeDetector.detectType("http://127.0.0.1:1/channel", null, null, null, callback));
    }

    @Test
    public void bandwidthEstimatesAreKeptPerHostAndTheOldestHostIsDropped() throws InterruptedException {
        CacheStore store = new CacheStore();
        // Nine hosts, host0 to host8, each recording one 100000-byte transfer.
        for (int host = 0; host <= 8; host++) {
            com.google.android.exoplayer.j.m meter = store.forUrl("http://host" + host + "/a.mpd");
            meter.transferStart();
            meter.bytesTransferred(100000);
            // The sleep gives the transfer a nonzero duration to measure.
            Thread.sleep(5);
            meter.transferEnd();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(meter.a() > 0);
            // A different URL on the same host must see the same estimate.
            assertEquals(meter.a(), store.forUrl("http://host" + host + "/other.m3u8").a());
        }
        // After nine hosts, host0's estimate is gone (-1) while host1's remains, so the first host
        // added is dropped first.
        assertEquals(-1, store.forUrl("http://host0/a.mpd").a());
        assertTrue(store.forUrl("http://host1/a.mpd").a() > 0);
    }

    @Test
    public void hdContentIsFilteredOnlyWhenAskedAndTheDeviceIsNotL1() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> options = new HashMap<>(Map.of("type", "widevine", "filterhdcontent", "1"));
        PlayerWrapper host = new PlayerWrapper(context);
        // With filterhdcontent=1 and no securityLevel property, b() is expected to be true; with
        // L1 it is expected to be false.
        assertTrue(new SessionLoader(context, "ua", "file:///a.mpd", 0, 0, null, new WidevineDrmCallback(options), host).b());
        System.setProperty("qtv.drm.securityLevel", "L1");
        try {
            assertFalse(new SessionLoader(context, "ua", "file:///a.mpd", 0, 0, null, new WidevineDrmCallback(options), host).b());
        } finally {
            // Cleared in finally so the property can't leak into later tests in the same JVM.
            System.clearProperty("qtv.drm.securityLevel");
        }
        options.remove("filterhdcontent");
        // Without the option, b() is expected to be false.
        assertFalse(new SessionLoader(context, "ua", "file:///a.mpd", 0, 0, null, new WidevineDrmCallback(options), host).b());
        host.release();
    }

    @Test
    public void smartDrmConfigurationIsChecked() {
        SmartDrm.enableSmartDrm();
        SmartDrm drm = new SmartDrm();
        Map<String, String> settings = new HashMap<>(Map.of("server-url", "http://127.0.0.1:1/drm", "client-id", "C",
                "client-type", "T", "key-id", "K", "pubkey-path", "/nonexistent/key.pem"));
        // Each of the five settings is required; dropping any one must make configure fail.
        for (String key : new String[] {"client-id", "client-type", "key-id", "pubkey-path", "server-url"}) {
            Map<String, String> missing = new HashMap<>(settings);
            missing.remove(key);
            assertFalse(key, drm.configure(missing));
        }
        // All keys are present but "no url" is not a URL, so configure is still expected to fail.
        assertFalse(drm.configure(Map.of("server-url", "no url", "client-id", "C", "client-type", "T", "key-id", "K",
                "pubkey-path", "k")));
        // The nonexistent pubkey path doesn't stop configure from succeeding.
        assertTrue(drm.configure(settings));
        try {
            // Expected to throw IOException "Can't init smartdrm"; reaching the next line fails
            // the test.
            drm.a(new com.google.android.exoplayer.j.k(android.net.Uri.parse("http://h/key?r=A&p=K")));
            throw new AssertionError("a key without the server key");
        } catch (IOException e) {
            assertEquals("Can't init smartdrm", e.getMessage());
        }
    }
}
