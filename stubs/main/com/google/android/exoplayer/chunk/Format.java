// Stand-in for the modified ExoPlayer 1.x: format of a chunk (representation, variant or quality level).
package com.google.android.exoplayer.chunk;

public class Format {
    public final String id;
    public final String mimeType;
    public final int width;
    public final int height;
    public final int bitrate;
    public final String language;

    public Format(String id, String mimeType, int width, int height, int bitrate, String language) {
        this.id = id;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.language = language;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + mimeType + ", " + width + "x" + height + ", " + bitrate + ", " + language + ")";
    }
}
