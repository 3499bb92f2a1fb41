/*
 * Checks SubtitleRenderer with Robolectric's native graphics, so its bitmaps hold real pixels. ink
 * measures the drawn text, and inkHeight re-renders the same two cues at a new player height so
 * text sizes can be compared.
 */
package tv.caldalin.framework;

import static org.junit.Assert.*;

import android.graphics.*;
import com.google.android.exoplayer.text.*;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitleRendererTest {
    static final List<Cue> CUES = List.of(new Cue("Café"), new Cue("au lait"));
    final SubtitleRenderer renderer = new SubtitleRenderer(RuntimeEnvironment.getApplication(), new Rect(0, 0, 320, 180));

    /**
     * Grows the rect over every non-transparent pixel. A fully transparent bitmap gives an empty
     * Rect of zeros.
     */
    static Rect ink(Bitmap bitmap) {
        Rect ink = new Rect();
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) != 0) ink.union(x, y, x + 1, y + 1);
        return ink;
    }

    int inkHeight(int rectHeight) {
        renderer.setPlayerRect(new Rect(0, 0, 320, rectHeight));
        return ink(renderer.render(CUES).bitmap).height();
    }

    @Test
    public void outputRectElsePlayerRectAndNoCues() {
        renderer.setCaptionStyle(new CaptionStyleCompat(Color.YELLOW, Color.BLUE, 0, 0, 0, Typeface.DEFAULT_BOLD));
        var packet = renderer.render(CUES);
        assertEquals(new Rect(0, 0, 320, 180), packet.rect);
        var ink = ink(packet.bitmap);
        // left + right ≈ 320 means the text is centred across the 320-pixel width.
        assertEquals(320, ink.left + ink.right, 3);
        // The lowest ink is expected near 92% of the height: 180 × 0.92 = 165.6, give or take 2.
        assertEquals(180 * 0.92, ink.bottom, 2);
        // Just inside the top of the ink, the pixel should be the style's blue background, not the
        // yellow text.
        assertEquals(Color.BLUE, packet.bitmap.getPixel(ink.centerX(), ink.top + 1));
        renderer.setOutputRect(new Rect(100, 50, 300, 150));
        renderer.setPlayerRect(new Rect(0, 0, 640, 360));
        packet = renderer.render(CUES);
        assertEquals(List.of(new Rect(100, 50, 300, 150), 200, 100), List.of(packet.rect, packet.bitmap.getWidth(), packet.bitmap.getHeight()));
        // An empty cue list is expected to give no bitmap, and null cues are expected to give zero
        // text bytes.
        assertNull(renderer.render(List.of()).bitmap);
        assertEquals(0, renderer.render(null).text.length);
    }

    @Test
    public void fractionalUnlessAbsoluteTextSize() {
        // The default size is fractional, so doubling the height from 180 to 360 should double the
        // ink height, within 3 pixels.
        assertEquals(2 * inkHeight(180), inkHeight(360), 3);
        renderer.setTextSize(0, 20);
        // An absolute size of 20 keeps the ink height the same at both player heights.
        assertEquals(inkHeight(180), inkHeight(360));
        renderer.setFractionalTextSize(0.1f);
        assertEquals(2 * inkHeight(180), inkHeight(360), 3);
    }
}
