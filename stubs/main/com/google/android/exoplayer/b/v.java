// Stand-in for the modified ExoPlayer 1.x (obfuscated): adaptive format evaluator (no chunk is loaded, so it only exists).
package com.google.android.exoplayer.b;

public final class v {
    /**
     * This stub ignores the bandwidth meter.
     */
    public v(com.google.android.exoplayer.j.m bandwidthMeter) {
    }
}
