// Stand-in for the modified ExoPlayer 1.x: the player engine (prepares the renderers' sources; position runs on SystemClock).
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    public static final int TRACK_DISABLED = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    private final Handler handler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable work = this::doSomeWork;
    private be[] renderers;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long basePositionMs;
    private long baseRealtimeMs;

    public ExoPlayer(int rendererCount) {
        Looper looper = Looper.myLooper();
        // Work runs on the creating thread's looper, or the main looper when that thread has none,
        // so under Robolectric it only advances when that looper is idled. ExoPlayer 1.x instead
        // runs playback on its own internal thread.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(be... renderers) {
        this.renderers = renderers;
        setState(STATE_PREPARING);
        handler.removeCallbacks(work);
        handler.post(work);
    }

    private void doSomeWork() {
        try {
            if (state == STATE_PREPARING || state == STATE_BUFFERING) {
                boolean all = true;
                for (be renderer : renderers) {
                    if (renderer != null && !renderer.prepare(basePositionMs * 1000)) {
                        all = false;
                    }
                }
                if (all) {
                    setState(STATE_READY);
                }
            }
            if (state == STATE_READY) {
                long position = getCurrentPosition();
                long duration = getDuration();
                for (be renderer : renderers) {
                    if (renderer != null) {
                        renderer.doSomeWork(position * 1000, playWhenReady);
                    }
                }
                // Ends once position reaches duration, whereas ExoPlayer 1.x ends when every
                // renderer reports it has ended.
                if (duration > 0 && position >= duration) {
                    setState(STATE_ENDED);
                }
            }
        } catch (ExoPlaybackException | RuntimeException e) {
            ExoPlaybackException error = e instanceof ExoPlaybackException ? (ExoPlaybackException) e : new ExoPlaybackException(e);
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
            setState(STATE_IDLE);
        }
        if (state != STATE_IDLE && state != STATE_ENDED) {
            handler.postDelayed(work, 10);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            rebase();
            state = newState;
            notifyListeners();
        }
    }

    private void rebase() {
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            rebase();
            this.playWhenReady = playWhenReady;
            notifyListeners();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        long duration = getDuration();
        basePositionMs = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        baseRealtimeMs = SystemClock.elapsedRealtime();
        for (SampleSource source : sources()) {
            source.seekToUs(basePositionMs * 1000);
        }
        if (state == STATE_ENDED) {
            setState(STATE_READY);
            handler.post(work);
        }
    }

    /**
     * Position here is a base plus SystemClock time elapsed while READY and playing, whereas
     * ExoPlayer 1.x takes it from the renderers' media clock.
     */
    public long getCurrentPosition() {
        long position = basePositionMs;
        if (state == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - baseRealtimeMs;
        }
        long duration = getDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public long getDuration() {
        long duration = -1;
        for (SampleSource source : sources()) {
            duration = Math.max(duration, source.getDurationUs() < 0 ? -1 : source.getDurationUs() / 1000);
        }
        return duration;
    }

    public long getBufferedPosition() {
        long buffered = -1;
        for (SampleSource source : sources()) {
            long us = source.getBufferedPositionUs();
            if (us >= 0) {
                buffered = buffered < 0 ? us / 1000 : Math.min(buffered, us / 1000);
            }
        }
        return buffered;
    }

    private Set<SampleSource> sources() {
        Set<SampleSource> sources = Collections.newSetFromMap(new IdentityHashMap<>());
        for (be renderer : renderers == null ? new be[0] : renderers) {
            if (renderer != null) {
                sources.add(renderer.source);
            }
        }
        return sources;
    }

    public int getTrackCount(int renderer) {
        be target = renderer(renderer);
        return target == null ? 0 : target.getTrackCount();
    }

    public MediaFormat getTrackFormat(int renderer, int track) {
        return renderer(renderer).getTrackFormat(track);
    }

    public int getSelectedTrack(int renderer) {
        be target = renderer(renderer);
        return target == null ? TRACK_DISABLED : target.getSelectedTrack();
    }

    public void setSelectedTrack(int renderer, int track) {
        be target = renderer(renderer);
        if (target != null) {
            target.setSelectedTrack(track);
        }
    }

    private be renderer(int index) {
        return renderers == null || index >= renderers.length ? null : renderers[index];
    }

    /**
     * Delivers the message at once on the caller's thread, whereas ExoPlayer 1.x queues it to its
     * playback thread.
     */
    public void sendMessage(be target, int what, Object message) {
        if (target != null) {
            target.handleMessage(what, message);
        }
    }

    public void release() {
        handler.removeCallbacks(work);
        if (renderers != null) {
            for (be renderer : renderers) {
                if (renderer != null) {
                    renderer.release();
                }
            }
        }
        renderers = null;
    }
}
