// Stand-in for the modified ExoPlayer 1.x (obfuscated): ChunkSampleSource.
package com.google.android.exoplayer.b;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSourceListener;
import com.google.android.exoplayer.f_2;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chunk source's prepare runs once on a daemon thread, with load-started, load-completed or
 * load-error events, but no samples are loaded. loadControl and bufferSize are ignored, and the
 * buffered position is always -1. ExoPlayer's ChunkSampleSource loads media chunks under its load
 * control.
 */
public class g implements SampleSource {
    private final ChunkSource chunkSource;
    private final Handler handler;
    private final SampleSourceListener listener;
    private final int sourceId;
    private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ChunkSampleSource");
        t.setDaemon(true);
        return t;
    });
    private boolean started;
    private volatile boolean prepared;
    private volatile IOException error;

    public g(ChunkSource chunkSource, f_2 loadControl, int bufferSize, Handler handler, SampleSourceListener listener, int sourceId) {
        this.chunkSource = chunkSource;
        this.handler = handler;
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public boolean prepare(long positionUs) throws IOException {
        start();
        if (error != null) {
            throw error;
        }
        return prepared;
    }

    private void start() {
        if (!started) {
            started = true;
            loader.execute(this::load);
        }
    }

    private void load() {
        final long start = SystemClock.elapsedRealtime();
        deliver(() -> {
            if (listener != null) {
                listener.onLoadStarted(sourceId, -1, 4, 1, null, -1, -1);
            }
        });
        try {
            chunkSource.prepare();
        } catch (IOException | RuntimeException e) {
            final IOException failure = e instanceof IOException ? (IOException) e : new IOException(e);
            deliver(() -> {
                if (listener != null) {
                    listener.onLoadError(sourceId, failure);
                }
                error = failure;
            });
            return;
        }
        deliver(() -> {
            long now = SystemClock.elapsedRealtime();
            if (listener != null) {
                listener.onLoadCompleted(sourceId, -1, 4, 1, null, -1, -1, now, now - start);
            }
            prepared = true;
        });
    }

    private void deliver(Runnable event) {
        if (handler != null) {
            handler.post(() -> {
                if (!loader.isShutdown()) {
                    event.run();
                }
            });
        } else {
            event.run();
        }
    }

    @Override
    public int getTrackCount() {
        return prepared ? chunkSource.getTrackCount() : 0;
    }

    @Override
    public MediaFormat getFormat(int track) {
        return chunkSource.getFormat(track);
    }

    @Override
    public long getDurationUs() {
        return prepared ? chunkSource.getDurationUs() : -1;
    }

    @Override
    public long getBufferedPositionUs() {
        return -1;
    }

    @Override
    public void seekToUs(final long positionUs) {
        if (!loader.isShutdown()) {
            start();
            loader.execute(() -> {
                try {
                    chunkSource.seekToUs(positionUs);
                } catch (RuntimeException e) {
                    Log.e("ChunkSampleSource", "seek failed", e);
                }
            });
        }
    }

    @Override
    public byte[] readText(int track) throws IOException {
        return chunkSource.readText(track);
    }

    @Override
    public void release() {
        loader.shutdownNow();
    }
}
