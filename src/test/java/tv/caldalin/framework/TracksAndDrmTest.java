/*
 * Checks track listing and selection for DASH and HLS, and how the qtv.cas.* system properties
 * drive DRM. Widevine and SmartDrm are each exercised against StreamServer endpoints, along with
 * the native-delegate path, an unsupported Smooth Streaming protection scheme, and the private
 * applyCasOptions mapping from properties to a PlayRequest's drmOptions. The properties are read
 * by the code under test, so each test sets them before starting playback or calling
 * applyCasOptions.
 */
package tv.caldalin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tv.caldalin.smlexoplayer.PlayRequest;

@RunWith(RobolectricTestRunner.class)
public class TracksAndDrmTest extends PlayerTestBase {
    /**
     * ContentProtection element carrying Widevine's well-known system UUID.
     */
    static final String WIDEVINE = "<ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"/>";

    /**
     * Copies the stream.mpd resource with the Widevine element inserted right after the video
     * AdaptationSet tag, serves it at /protected.mpd and returns its URL. If that exact tag is
     * absent, replace changes nothing and the manifest stays unprotected.
     */
    String protectedMpd() throws Exception {
        return server.serve("/protected.mpd", "application/dash+xml",
                resource("stream.mpd").replace("<AdaptationSet mimeType=\"video/mp4\">", "<AdaptationSet mimeType=\"video/mp4\">" + WIDEVINE));
    }

    @Test
    public void tracksAreTheManifestsAndCanBeSelected() throws Exception {
        play(server.url("/stream.mpd"));
        assertTrue(proxy.getVideoTrack().adaptive);
        assertEquals("en", proxy.getAudioTracks()[0].language);
        assertEquals(128000, proxy.getCurrentAudioTrack().bitrate);
        assertEquals("de", proxy.getSubtitlesTracks()[0].language);

        // The manifest has one audio track, so index 1 is expected to be logged as rejected rather
        // than throw.
        proxy.setAudioTrack(1);
        assertTrue(ShadowLog.getLogsForTag("QtvPlayerProxy").stream()
                .anyMatch(item -> item.msg.equals("Can't select track (type 1) 1. Total tracks count: 1")));
        proxy.setSubtitlesTrack(-1);
        assertEquals(-1, proxy.getCurrentSubtitlesTrackId());

        // -1, -1 leaves no limit, and track 0 is then expected.
        assertTrue(proxy.limitAdaptiveStreamingBitrates(-1, -1));
        assertEquals(0, proxy.getVideoTrackId());
        // With a 100000–1000000 range, the 500000 bps, 360-line track is expected.
        assertTrue(proxy.limitAdaptiveStreamingBitrates(100000, 1000000));
        assertEquals(500000, proxy.getVideoTrack().bitrate);
        assertEquals(360, proxy.getVideoTrack().height);
        assertTrue(proxy.limitAdaptiveStreamingBitrates(100000, 3000000));
        assertEquals(2, proxy.getVideoTrackId());

        play(server.url("/master.m3u8"));
        assertEquals("en", proxy.getAudioTracks()[0].language);
        assertEquals("de", proxy.getSubtitlesTracks()[0].language);
        // On the HLS master, a 1000000 cap is expected to leave the 800000 bps variant.
        assertTrue(proxy.limitAdaptiveStreamingBitrates(-1, 1000000));
        assertEquals(800000, proxy.getVideoTrack().bitrate);
    }

    @Test
    public void widevineLicenceRequestGoesToTheConfiguredServer() throws Exception {
        // Type 1 selects Widevine, as the mapping test at the end of this class shows.
        System.setProperty("qtv.cas.type", "1");
        // Options are comma-separated "-name=value" pairs.
        System.setProperty("qtv.cas.options", "-url=" + server.url("/licence") + ",-token=T1,-contentid=C1,-provider=P1,-filterhdcontent=1");
        proxy.internalStart(new QtvPlayerProxy.PlayArgs(protectedMpd()));
        String error = awaitNative("onPlayerError(");
        assertTrue(error, error.startsWith("onPlayerError(8, "));
        String request = server.requests.get("POST /licence");
        // StreamServer records headers as entrySet text, and JDK Headers keep only the first
        // letter of a name uppercase, hence "X-udrm-token=[T1]". The query follows last, so
        // endsWith checks that contentid and provider became video_id and provider.
        assertTrue(request, request.contains("X-udrm-token=[T1]") && request.endsWith("video_id=C1&provider=P1"));
        assertTrue(ShadowLog.getLogsForTag("QtvPlayerProxy").stream().anyMatch(item -> item.msg.startsWith("onDrmSessionManagerError")));
    }

    @Test
    public void casDelegateTakesTheKeyRequestToTheNativeLayer() throws Exception {
        System.setProperty("qtv.cas.type", "1");
        System.setProperty("qtv.cas.delegate", "true");
        proxy.internalStart(new QtvPlayerProxy.PlayArgs(protectedMpd()));
        assertTrue(awaitNative("onPlayerError(").startsWith("onPlayerError(8, "));
        // With the delegate set, the key request is expected at the native layer along with the
        // manifest URL, an empty string and a 2-byte payload.
        assertTrue(nativeCalls().toString(), nativeCalls().contains("executeKeyRequest(1, " + server.url("/protected.mpd") + ", , byte[2])"));
    }

    @Test
    public void smartDrmAsksTheNativeLayerForTheHlsKey() throws Exception {
        // A real file is needed because -keypath points at it and the native SetServerPubkey call
        // is expected to receive its contents.
        File key = File.createTempFile("server", ".pem");
        Files.writeString(key.toPath(), "PUBKEY");
        System.setProperty("qtv.cas.type", "0");
        System.setProperty("qtv.cas.options", "-serverurl=" + server.url("/smartdrm") + ",-clientid=C,-clienttype=T,-keyid=K,-keypath=" + key);
        // getMethod finds only public methods; setAccessible lets the call through from this
        // package.
        Method enable = Class.forName("tv.caldalin.smlexoplayer.SmartDrm").getMethod("enableSmartDrm");
        enable.setAccessible(true);
        enable.invoke(null);
        // Adds an AES-128 key line whose relative URI resolves against /enc.m3u8. Its r and p
        // parameters are expected back as the ASSET and KEY arguments, with a 16-byte buffer, the
        // size of an AES-128 key.
        String playlist = resource("low.m3u8").replace("#EXT-X-TARGETDURATION:10", "#EXT-X-TARGETDURATION:10\n#EXT-X-KEY:METHOD=AES-128,URI=\"key?r=ASSET&p=KEY\"");
        proxy.internalStart(new QtvPlayerProxy.PlayArgs(server.serve("/enc.m3u8", "application/x-mpegURL", playlist)));
        assertTrue(awaitNative("onPlayerError(").contains("failed to get key"));
        assertTrue(nativeCalls().contains("SmartDrmSetServerPubkey(1, PUBKEY)"));
        assertTrue(nativeCalls().contains("SmartDrmGetKey2(1, ASSET, KEY, byte[16])"));
    }

    @Test
    public void unsupportedSchemeEndsInTheDrmSourceError() throws Exception {
        // Adds a ProtectionHeader whose SystemID is not Widevine's, which is expected to end in
        // error 9 and an unsupported_scheme log line.
        String manifest = resource("Manifest").replace("</SmoothStreamingMedia>",
                "<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">AA==</ProtectionHeader></Protection></SmoothStreamingMedia>");
        proxy.internalStart(new QtvPlayerProxy.PlayArgs(server.serve("/pr/Manifest", "text/xml", manifest)));
        assertTrue(awaitNative("onPlayerError(").startsWith("onPlayerError(9, "));
        assertTrue(ShadowLog.getLogsForTag("QtvPlayerProxy").stream().anyMatch(item -> item.msg.equals("onError drm: unsupported_scheme")));
    }

    @Test
    public void casOptionsBecomeTheRequestsDrmOptions() throws Exception {
        // applyCasOptions is private and static, hence setAccessible and the null receiver in
        // invoke.
        Method apply = QtvPlayerProxy.class.getDeclaredMethod("applyCasOptions", QtvPlayerProxy.PlayArgs.class, PlayRequest.class);
        apply.setAccessible(true);
        PlayRequest request = new PlayRequest("http://127.0.0.1/x.mpd", 0);
        QtvPlayerProxy.PlayArgs args = new QtvPlayerProxy.PlayArgs(request.url);

        // With no qtv.cas.type set, no drmOptions are expected.
        apply.invoke(null, args, request);
        assertNull(request.drmOptions);

        System.setProperty("qtv.cas.type", "0");
        // Option names are renamed (for example -keypath becomes pubkey-path), and the unknown
        // -other is expected to be dropped.
        System.setProperty("qtv.cas.options", "-serverurl=S,-clientid=C,-clienttype=T,-keyid=K,-keypath=P,-other=O");
        apply.invoke(null, args, request);
        assertEquals(Map.of("type", "smartdrm", "server-url", "S", "client-id", "C", "client-type", "T", "key-id", "K",
                "pubkey-path", "P"), request.drmOptions);

        System.setProperty("qtv.cas.type", "1");
        System.setProperty("qtv.cas.options", "-url=U,-token=T,-contentid=C,-provider=P,-filterhdcontent=1");
        // The same request is reused, so each call must replace drmOptions as a whole rather than
        // add to it.
        apply.invoke(null, args, request);
        assertEquals(Map.of("type", "widevine", "server-url", "U", "token", "T", "content-id", "C", "provider", "P",
                "filterhdcontent", "1"), request.drmOptions);

        System.setProperty("qtv.cas.delegate", "true");
        apply.invoke(null, args, request);
        // The delegate flag is expected to cut the options down to the type and install
        // QtvFrameworkMediaDrmCallback as the request's callback.
        assertEquals(Map.of("type", "widevine"), request.drmOptions);
        assertTrue(request.drmCallback instanceof QtvFrameworkMediaDrmCallback);
    }
}
