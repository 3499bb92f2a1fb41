/*
 * Renders Cue lists into SubtitlePackets. Cue texts are joined with newlines and laid out centred
 * in the target rectangle, which is outputRect if set and playerRect otherwise. The text is drawn
 * in the caption style near the bottom of a bitmap of that size. The joined text also comes back
 * encoded in the chosen charset.
 */
package tv.caldalin.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

class SubtitleRenderer
{
    /**
     * The bottom of the text block sits this fraction of the target height above the bitmap's
     * bottom edge.
     */
    private static final float BOTTOM_PADDING_FRACTION = 0.08f;
    private static final float INNER_PADDING_RATIO = 0.125f;

    private final Context context;
    private Rect playerRect;
    private Rect outputRect;
    private CaptionStyleCompat captionStyle = CaptionStyleCompat.DEFAULT;
    private float textSizePx;
    /**
     * A positive value takes precedence over textSizePx; for example, 0.0533 on a 720-pixel-high
     * target gives text of about 38.4 px with 4.8 px padding.
     */
    private float textSizeFraction = 0.0533f;
    private Charset charset = StandardCharsets.UTF_8;

    SubtitleRenderer(Context context, Rect playerRect)
    {
        this.context = context;
        this.playerRect = playerRect;
    }

    void setPlayerRect(Rect rect)
    {
        playerRect = rect;
    }

    void setOutputRect(Rect rect)
    {
        outputRect = rect;
    }

    void setCaptionStyle(CaptionStyleCompat style)
    {
        captionStyle = style;
    }

    void setTextSize(int unit, float size)
    {
        textSizePx = TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics());
        // Zeroing the fraction makes render use this pixel size until setFractionalTextSize sets a
        // positive fraction again.
        textSizeFraction = 0;
    }

    void setFractionalTextSize(float fraction)
    {
        textSizeFraction = fraction;
    }

    void setCharset(String name)
    {
        // Illegal and unsupported names both raise subclasses of IllegalArgumentException, so the
        // previous charset stays in use.
        try {
            charset = Charset.forName(name);
        } catch (IllegalArgumentException e) {
            Log.w("SubtitleRenderer", "unknown charset " + name + ", keeping " + charset);
        }
    }

    SubtitlePacket render(List cues)
    {
        Rect rect = new Rect(outputRect != null ? outputRect : playerRect);
        StringBuilder text = new StringBuilder();
        for (Object cue : cues == null ? List.of() : cues)
            text.append(text.length() > 0 ? "\n" : "").append(((Cue) cue).text);
        // No text, or an empty target, yields a clear packet with a null bitmap and no text bytes.
        if (text.length() == 0 || rect.isEmpty())
            return new SubtitlePacket(null, rect, new byte[0]);

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(captionStyle.typeface);
        paint.setColor(captionStyle.foregroundColor);
        paint.setTextSize(textSizeFraction > 0 ? textSizeFraction * rect.height() : textSizePx);
        float pad = paint.getTextSize() * INNER_PADDING_RATIO;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, (int) (rect.width() - 2 * pad))
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();

        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Places the bottom of the layout at 92% of the height: with a 720-pixel target and an
        // 80-pixel layout, its top lands at 582.4.
        canvas.translate(pad, rect.height() * (1 - BOTTOM_PADDING_FRACTION) - layout.getHeight());
        float left = layout.getWidth();
        float right = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            left = Math.min(left, layout.getLineLeft(i));
            right = Math.max(right, layout.getLineRight(i));
        }
        Paint box = new Paint();
        box.setColor(captionStyle.windowColor);
        // The window box spans all lines plus padding, and it is skipped when its colour is fully
        // transparent.
        if (Color.alpha(captionStyle.windowColor) > 0)
            canvas.drawRect(left - pad, 0, right + pad, layout.getHeight(), box);
        box.setColor(captionStyle.backgroundColor);
        // Each line gets its own background box; a fully transparent background ends the loop
        // before anything is drawn.
        for (int i = 0; Color.alpha(captionStyle.backgroundColor) > 0 && i < layout.getLineCount(); i++)
            canvas.drawRect(layout.getLineLeft(i) - pad, layout.getLineTop(i), layout.getLineRight(i) + pad, layout.getLineBottom(i), box);
        layout.draw(canvas);
        return new SubtitlePacket(bitmap, rect, text.toString().getBytes(charset));
    }
}
