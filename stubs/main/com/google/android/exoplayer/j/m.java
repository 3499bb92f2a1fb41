// Stand-in for the modified ExoPlayer 1.x (obfuscated): DefaultBandwidthMeter.
package com.google.android.exoplayer.j;

import android.os.Handler;

public final class m {
    private final Handler handler;
    private final f listener;
    private long estimate;
    private int streams;
    private long startNs;
    private long bytes;

    public m(Handler eventHandler, f listener, long initialEstimate) {
        handler = eventHandler;
        this.listener = listener;
        estimate = initialEstimate;
    }

    public synchronized long a() {
        return estimate;
    }

    public synchronized void transferStart() {
        if (streams++ == 0) {
            startNs = System.nanoTime();
        }
    }

    public synchronized void bytesTransferred(int count) {
        bytes += count;
    }

    public void transferEnd() {
        final int elapsedMs;
        final long sampleBytes;
        final long sampleEstimate;
        synchronized (this) {
            if (streams == 0) {
                return;
            }
            long now = System.nanoTime();
            long elapsedUs = (now - startNs) / 1000;
            if (elapsedUs > 0) {
                // The estimate is the rate of the latest sample alone, unlike ExoPlayer's
                // DefaultBandwidthMeter, which takes a weighted median over recent samples.
                estimate = bytes * 8000000L / elapsedUs;
            }
            elapsedMs = (int) (elapsedUs / 1000);
            sampleBytes = bytes;
            sampleEstimate = estimate;
            if (--streams > 0) {
                startNs = now;
            }
            bytes = 0;
        }
        if (listener != null) {
            if (handler != null) {
                handler.post(() -> listener.c(elapsedMs, sampleBytes, sampleEstimate));
            } else {
                listener.c(elapsedMs, sampleBytes, sampleEstimate);
            }
        }
    }
}
