/*
 * Callbacks that loaders and renderer builders use to reach their player: the shared meter store,
 * main handler, playback looper, audio capabilities, time offset and key provider. They also
 * report a start position, a build error or finished renderers, and the arrival of renderers is
 * what prepares PlayerWrapper's engine.
 */
package tv.caldalin.smlexoplayer;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.RendererListener;
import com.google.android.exoplayer.SampleSourceListener;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.be;
import com.google.android.exoplayer.d.DrmSessionListener;
import com.google.android.exoplayer.i.TextOutput;

interface PlayerHost extends SampleSourceListener, RendererListener, TextOutput, DrmSessionListener {
    CacheStore getMeterStore();
    Handler getMainHandler();
    Looper getPlaybackLooper();
    AudioCapabilities getAudioCapabilities();
    long getTimeOffset();
    void setStartPosition(long positionMs);
    void onBuildError(Exception e);
    void onRenderers(be[] renderers, com.google.android.exoplayer.j.m bandwidthMeter);
    void onRenderersWithInfo(be[] renderers, com.google.android.exoplayer.j.m bandwidthMeter, StreamInfo info);
    com.google.android.exoplayer.f.c getKeyProvider();
}
