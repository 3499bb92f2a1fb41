/*
 * Holds one rendered subtitle frame: the bitmap, the rectangle it covers and the encoded text. A
 * null bitmap marks a clear frame, which toString prints as clear.
 */
package tv.caldalin.framework;

import android.graphics.Bitmap;
import android.graphics.Rect;

class SubtitlePacket
{
    final Bitmap bitmap;
    final Rect rect;
    final byte[] text;

    SubtitlePacket(Bitmap bitmap, Rect rect, byte[] text)
    {
        this.bitmap = bitmap;
        this.rect = rect;
        this.text = text;
    }

    @Override
    public String toString()
    {
        return "SubtitlePacket{" + rect.toShortString() + " "
                + (bitmap == null ? "clear" : bitmap.getWidth() + "x" + bitmap.getHeight()) + ", " + text.length + " text bytes}";
    }
}
