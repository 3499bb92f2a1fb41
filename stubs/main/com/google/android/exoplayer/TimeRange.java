// Stand-in for the modified ExoPlayer 1.x (obfuscated): available time range of a source.
package com.google.android.exoplayer;

public final class TimeRange {
    private final long startMs;
    private final long endMs;

    public TimeRange(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public long[] a(long[] out) {
        if (out == null || out.length < 2) {
            out = new long[2];
        }
        out[0] = startMs;
        out[1] = endMs;
        return out;
    }
}
