/*
 * Plays the test DASH stream and checks the subtitle packets handed to the native layer. It covers
 * the default player rect, the packets after changing the rect, charset and font, and that nothing
 * arrives once subtitles or the subtitle track are disabled.
 */
package tv.caldalin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SubtitlesTest extends PlayerTestBase {

    @Test
    public void cuesReachTheNativeLayerAsPackets() throws Exception {
        play(server.url("/stream.mpd"));
        Rect player = controller.get().getPlayerRect();
        // The expected text is built from the player rect; a 320x180 rect, for example, gives
        // "[0,0][320,180] 320x180".
        assertEquals("onPlayerSubtitles(SubtitlePacket{" + player.toShortString() + " " + player.width() + "x"
                + player.height() + ", 9 text bytes})", awaitNative("onPlayerSubtitles("));

        proxy.setSubtitleRect(new Rect(0, 0, 640, 360));
        proxy.setSubtitlesCharset("ISO-8859-1");
        proxy.setSubtitlesFont("serif", 24, true, false);
        ShadowLog.clear();
        // After the changes, a clear packet with no text is expected first, then a full 640x360
        // packet with text.
        assertEquals("onPlayerSubtitles(SubtitlePacket{[0,0][640,360] clear, 0 text bytes})", awaitNative("onPlayerSubtitles("));
        ShadowLog.clear();
        assertEquals("onPlayerSubtitles(SubtitlePacket{[0,0][640,360] 640x360, 5 text bytes})", awaitNative("onPlayerSubtitles("));

        proxy.setSubtitlesEnabled(false);
        ShadowLog.clear();
        // Waits 1.5 s with subtitles off, then expects no onPlayerSubtitles call at all.
        idle(1500);
        assertFalse(nativeCalls().stream().anyMatch(call -> call.startsWith("onPlayerSubtitles(")));
    }

    @Test
    public void aDisabledSubtitlesTrackGivesNoCues() throws Exception {
        play(server.url("/stream.mpd"));
        proxy.setSubtitlesTrack(-1);
        idle(3000);
        assertTrue(nativeCalls().stream().noneMatch(call -> call.startsWith("onPlayerSubtitles(")));
    }
}
