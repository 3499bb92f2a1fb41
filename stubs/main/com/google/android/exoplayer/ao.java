// Stand-in for the modified ExoPlayer 1.x (obfuscated): MediaCodecVideoTrackRenderer (reports the selected video format's size).
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public class ao extends MediaCodecTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    private final com.google.android.exoplayer.d.h drmSession;
    private final Handler handler;
    private final RendererListener listener;
    private volatile boolean drmDone;
    private volatile Exception drmFailure;
    private boolean drmStarted;
    private boolean sizeReported;
    private Surface surface;

    public ao(Context context, SampleSource source, z selector, int scalingMode, long allowedJoiningTimeMs,
              com.google.android.exoplayer.d.h drmSession, boolean playClearSamplesWithoutKeys, Handler handler,
              RendererListener listener, int maxDroppedFrameCountToNotify) {
        super(source, "video/");
        this.drmSession = drmSession;
        this.handler = handler;
        this.listener = listener;
    }

    public ao(Context context, SampleSource source, z selector, int scalingMode, long allowedJoiningTimeMs, Handler handler,
              RendererListener listener, int maxDroppedFrameCountToNotify) {
        this(context, source, selector, scalingMode, allowedJoiningTimeMs, null, false, handler, listener, maxDroppedFrameCountToNotify);
    }

    @Override
    public boolean prepare(long positionUs) throws ExoPlaybackException {
        if (drmSession != null && !drmDone) {
            if (!drmStarted) {
                drmStarted = true;
                Thread opener = new Thread(() -> {
                    Exception failure = drmSession.open();
                    // finishes after the session's error event, as the player's error follows it
                    Runnable done = () -> {
                        drmFailure = failure;
                        drmDone = true;
                    };
                    if (handler != null) handler.post(done); else done.run();
                }, "DrmSession");
                opener.setDaemon(true);
                opener.start();
            }
            return false;
        }
        if (drmFailure != null) {
            throw new ExoPlaybackException(drmFailure);
        }
        return super.prepare(positionUs);
    }

    @Override
    public void doSomeWork(long positionUs, boolean playing) {
        if (sizeReported || getSelectedTrack() < 0) {
            return;
        }
        sizeReported = true;
        // This stub reports the selected track's declared size only once, with rotation 0 and
        // ratio 1. ExoPlayer reports the size of each decoded output format.
        final MediaFormat format = getTrackFormat(getSelectedTrack());
        if (format.width > 0 && listener != null) {
            Runnable report = () -> listener.onVideoSizeChanged(format.width, format.height, 0, 1f);
            if (handler != null) {
                handler.post(report);
            } else {
                report.run();
            }
        }
    }

    @Override
    public void handleMessage(int what, Object message) {
        if (what == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }
}
