// Stand-in for the modified ExoPlayer 1.x (obfuscated): BandwidthMeter.EventListener.
package com.google.android.exoplayer.j;

public interface f {
    void c(int elapsedMs, long bytes, long bitrateEstimate);
}
