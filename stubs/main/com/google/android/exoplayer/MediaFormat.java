// Stand-in for the modified ExoPlayer 1.x (obfuscated): format of a track.
package com.google.android.exoplayer;

public final class MediaFormat {
    public final String mimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;
    public final boolean adaptive;

    /**
     * Holds only these six fields, whereas the ExoPlayer 1.x MediaFormat also carries duration,
     * sample rate and channel count.
     */
    public MediaFormat(String mimeType, int bitrate, int width, int height, String language, boolean adaptive) {
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
        this.adaptive = adaptive;
    }

    @Override
    public String toString() {
        return "MediaFormat(" + mimeType + ", " + bitrate + ", " + width + "x" + height + ", " + language + (adaptive ? ", adaptive)" : ")");
    }
}
