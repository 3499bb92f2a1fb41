/*
 * Drives an ExoPlayer engine for one source at a time. prepare stores the PlayRequest, takes audio
 * capabilities and DRM settings from it, and starts asynchronous content-type detection. The
 * detected type picks a loader or renderer builder, which later hands renderers back through
 * onRenderers or onRenderersWithInfo, and only then is the engine prepared. A surface, volume,
 * mute state or start position set before that is kept in fields and applied when the renderers
 * arrive. Engine, source, text and DRM callbacks are forwarded to whichever listeners are set, and
 * the listener of the static meter store is the most recently constructed wrapper.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.ao;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.be;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.u;

import java.io.IOException;
import java.util.List;

public class PlayerWrapper implements PlayerHost, ExoPlayer.Listener, com.google.android.exoplayer.j.f {

    /**
     * Buffer bounds handed to SessionSource and HlsSourceLoader.
     */
    private static final long MIN_BUFFER_MS = 5000;
    private static final long MAX_BUFFER_MS = 30000;
    /**
     * Static, so host estimates carry over between wrappers and every instance hands out the same
     * store.
     */
    private static final CacheStore meterStore = new CacheStore();

    private final Context context;
    private final Handler mainHandler;
    /**
     * Started in the constructor; its looper is handed out through getPlaybackLooper, and the
     * thread is quit in release.
     */
    private final HandlerThread playbackThread;
    private ExoPlayer player;

    private EventListener eventListener;
    private SourceEventListener sourceEventListener;
    private StatisticListener statisticListener;
    private DataListener dataListener;

    private PlayRequest request;
    private TypeCallback typeCallback;
    private SourceLoader loader;
    private SmoothStreamingRendererBuilder smoothStreamingBuilder;
    private com.google.android.exoplayer.d.g drmCallback;
    private com.google.android.exoplayer.f.c keyProvider;
    private AudioCapabilities audioCapabilities;
    /**
     * Null until a builder reports renderers. Non-null means the engine is prepared, which makes
     * prepare replace the engine and lets setters message renderers directly.
     */
    private be[] renderers;
    /**
     * When set, positions pass through it in both directions; when null, engine positions are used
     * as they are.
     */
    private StreamInfo streamInfo;
    private int mediaType = -1;
    /**
     * Applied as a seek once renderers arrive, if positive; until then seekTo and setStartPosition
     * overwrite it.
     */
    private long startPositionMs;
    private Surface surface;
    private float volume = 1.0f;
    private boolean muted;

    public PlayerWrapper(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        playbackThread = new HandlerThread("PlayerWrapper");
        playbackThread.start();
        createEngine(false);
        meterStore.listener = this;
    }

    /**
     * Makes a fresh engine with this wrapper as its listener; prepare uses it to carry
     * playWhenReady over to the replacement.
     */
    private void createEngine(boolean playWhenReady) {
        player = new ExoPlayer(4);
        player.addListener(this);
        player.setPlayWhenReady(playWhenReady);
    }

    public void setEventListener(EventListener listener) { eventListener = listener; }
    public void setSourceEventListener(SourceEventListener listener) { sourceEventListener = listener; }
    public void setStatisticListener(StatisticListener listener) { statisticListener = listener; }
    public void setDataListener(DataListener listener) { dataListener = listener; }

    public void prepare(PlayRequest playRequest) {
        // Drops pending detection and releases any loader or builder of the previous request
        // before the new one starts.
        releaseLoader();
        if (renderers != null) {
            // an engine is prepared once: a new source gets a new one
            boolean playWhenReady = player.getPlayWhenReady();
            player.release();
            createEngine(playWhenReady);
            // Returns to the unprepared state, so setters again only store their values.
            renderers = null;
        }
        request = playRequest;
        streamInfo = null;
        mediaType = -1;
        startPositionMs = playRequest.offsetMs;

        audioCapabilities = null;
        if (playRequest.audioPassThrough) {
            // Registering and then immediately unregistering takes a one-off reading of the
            // current audio capabilities; they are not tracked afterwards.
            AudioCapabilitiesReceiver receiver = new AudioCapabilitiesReceiver(context, null);
            audioCapabilities = receiver.register();
            receiver.unregister();
        }

        String drmType = playRequest.drmOptions == null ? null : playRequest.drmOptions.get("type");
        // An explicit callback wins: when both drmCallback and type widevine are set, the adapter
        // is used and no WidevineDrmCallback is built.
        drmCallback = playRequest.drmCallback != null ? new MediaDrmCallbackAdapter(playRequest.drmCallback)
                : "widevine".equals(drmType) ? new WidevineDrmCallback(playRequest.drmOptions) : null;
        keyProvider = null;
        if ("smartdrm".equals(drmType)) {
            SmartDrm.getInstance().setContext(context);
            // keyProvider stays null when configure fails, and release then skips SmartDrm's
            // release.
            if (SmartDrm.getInstance().configure(playRequest.drmOptions)) keyProvider = SmartDrm.getInstance();
        }

        typeCallback = new TypeCallback() {
            @Override
            public void onTypeDetected(int type) {
                // Only the callback of the latest prepare may load. A newer prepare or
                // releaseLoader replaces or clears typeCallback, so a stale detection is ignored.
                if (typeCallback == this) load(type);
            }
        };
        ContentTypeDetector.detectType(playRequest.url, playRequest.mimeType, playRequest.userAgent,
                playRequest.httpRequestHeaders, typeCallback);
    }

    private void load(int type) {
        // Clearing the callback first means that a second detection call for the same request is
        // ignored.
        typeCallback = null;
        mediaType = type;
        switch (type) {
            case 0:
                loader = new SessionSource(context, request.userAgent, request.url, MIN_BUFFER_MS, MAX_BUFFER_MS,
                        request.httpRequestHeaders, drmCallback);
                break;
            case 1:
                smoothStreamingBuilder = new SmoothStreamingRendererBuilder(context, request.userAgent, request.url,
                        request.httpRequestHeaders, drmCallback, this);
                smoothStreamingBuilder.load();
                // This builder was given the wrapper as its host, so the shared loader.load call
                // below is skipped.
                return;
            // Type 2 is the type that getStreamStatistics reports as HLS.
            case 2:
                loader = new HlsSourceLoader(context, request.userAgent, request.url, MIN_BUFFER_MS, MAX_BUFFER_MS,
                        request.httpRequestHeaders, null, new UrlAdapter(request.urlProvider), 0);
                break;
            // Any other type, including unrecognised values, gets a progressive loader that
            // receives the request offset directly.
            default:
                loader = new ProgressiveSourceLoader(context, request.userAgent, Uri.parse(request.url), request.offsetMs,
                        request.httpRequestHeaders);
                break;
        }
        // The loader receives this wrapper as its PlayerHost.
        loader.load(this);
    }

    private void releaseLoader() {
        typeCallback = null;
        if (loader != null) {
            loader.release();
            loader = null;
        }
        if (smoothStreamingBuilder != null) {
            smoothStreamingBuilder.cancel();
            smoothStreamingBuilder = null;
        }
    }

    /**
     * Loaders are released first, then the engine, then the thread whose looper they used.
     */
    public void release() {
        releaseLoader();
        player.release();
        playbackThread.quit();
        // Clears the shared store's listener only if a newer wrapper has not taken it over.
        if (meterStore.listener == this) meterStore.listener = null;
        // SmartDrm is released only when this request configured it successfully.
        if (keyProvider != null) SmartDrm.getInstance().release();
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // Renderer 0 takes the surface and renderer 1 takes the volume, so builders must order
        // renderers that way; before renderers exist, the surface is only stored.
        if (renderers != null) player.sendMessage(renderers[0], ao.MSG_SET_SURFACE, surface);
    }

    public void clearSurface() {
        setSurface(null);
    }

    public void setPlaying(boolean playing) {
        player.setPlayWhenReady(playing);
    }

    public boolean isPlaying() {
        int state = player.getPlaybackState();
        // Buffering with playWhenReady set counts as playing; idle or ended never does.
        return player.getPlayWhenReady() && state != ExoPlayer.STATE_IDLE && state != ExoPlayer.STATE_ENDED;
    }

    public boolean getPlayWhenReady() { return player.getPlayWhenReady(); }
    public void setPlayWhenReady(boolean playWhenReady) { player.setPlayWhenReady(playWhenReady); }
    public int getPlaybackState() { return player.getPlaybackState(); }

    public long getCurrentPosition() {
        long position = player.getCurrentPosition();
        // Without stream info, the engine's position is returned as it is.
        return streamInfo == null ? position : streamInfo.toPlayerPosition(position, position);
    }

    public long getBufferedPosition() {
        long position = player.getBufferedPosition();
        // Negative values are passed through untranslated.
        return streamInfo == null || position < 0 ? position : streamInfo.toPlayerPosition(position, position);
    }

    public long getDuration() {
        long duration = player.getDuration();
        return streamInfo == null || duration < 0 ? duration : streamInfo.toDisplayPosition(duration);
    }

    public void seekTo(long positionMs) {
        // Before renderers exist, the position is stored and applied when they arrive; afterwards
        // it is translated through streamInfo when present.
        if (renderers == null) startPositionMs = positionMs;
        else player.seekTo(streamInfo == null ? positionMs : streamInfo.toSeekPosition(positionMs));
    }

    public int getMediaType() { return mediaType; }

    public StreamStatistics getStreamStatistics() {
        // Without stream info, only type 2 gets a source type: live when the engine reports a
        // negative duration, plain HLS otherwise. Other types get default statistics.
        if (streamInfo != null) return streamInfo.getStatistics();
        StreamStatistics statistics = new StreamStatistics();
        if (mediaType == 2) {
            statistics.sourceType = player.getDuration() < 0 ? StreamStatistics.SOURCE_TYPE_HLS_LIVE
                    : StreamStatistics.SOURCE_TYPE_HLS;
        }
        return statistics;
    }

    public float getVolume() { return volume; }

    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    public boolean isMuted() { return muted; }

    public void setMute(boolean mute) {
        muted = mute;
        applyVolume();
    }

    /**
     * Muting sends 0 but keeps volume, so unmuting restores it: with volume 0.6, muting sends 0.0
     * and unmuting sends 0.6 again.
     */
    private void applyVolume() {
        if (renderers != null) player.sendMessage(renderers[1], u.MSG_SET_VOLUME, muted ? 0.0f : volume);
    }

    public int getTrackCount(int type) { return player.getTrackCount(type); }
    public int getSelectedTrack(int type) { return player.getSelectedTrack(type); }
    public MediaFormat getTrackFormat(int type, int track) { return player.getTrackFormat(type, track); }
    public void selectTrack(int type, int track) { player.setSelectedTrack(type, track); }

    // PlayerHost
    @Override public CacheStore getMeterStore() { return meterStore; }
    @Override public Handler getMainHandler() { return mainHandler; }
    @Override public Looper getPlaybackLooper() { return playbackThread.getLooper(); }
    @Override public AudioCapabilities getAudioCapabilities() { return audioCapabilities; }
    // device clock minus server clock: no server time is known, so the clocks are taken as in step
    @Override public long getTimeOffset() { return 0; }
    @Override public void setStartPosition(long positionMs) { startPositionMs = positionMs; }
    @Override public com.google.android.exoplayer.f.c getKeyProvider() { return keyProvider; }

    /**
     * A failed build is reported to the event listener as an ordinary error.
     */
    @Override
    public void onBuildError(Exception e) {
        if (eventListener != null) eventListener.onError(e);
    }

    @Override
    public void onRenderers(be[] renderers, com.google.android.exoplayer.j.m bandwidthMeter) {
        // Without info, positions stay untranslated.
        onRenderersWithInfo(renderers, bandwidthMeter, null);
    }

    @Override
    public void onRenderersWithInfo(be[] renderers, com.google.android.exoplayer.j.m bandwidthMeter, StreamInfo info) {
        // Renderers must be stored before setSurface and applyVolume run, because both skip
        // messaging while renderers is null. The engine must also be prepared before they message
        // it, and the start seek comes last.
        this.renderers = renderers;
        streamInfo = info;
        player.prepare(renderers);
        setSurface(surface);
        applyVolume();
        // A start position of 0 triggers no seek; a positive one goes through seekTo, which now
        // reaches the engine.
        if (startPositionMs > 0) seekTo(startPositionMs);
    }

    // ExoPlayer.Listener
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Each forwarder below drops its event when the matching listener is not set.
        if (eventListener != null) eventListener.onStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (eventListener != null) eventListener.onError(error);
    }

    // j.f: bandwidth samples of the meter store
    @Override
    public void c(int elapsedMs, long bytes, long bitrateEstimate) {
        if (sourceEventListener != null) sourceEventListener.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
    }

    // SampleSourceListener
    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
                              long mediaEndTimeMs) {
        if (sourceEventListener != null) {
            sourceEventListener.onLoadStarted(sourceId, length, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs);
        }
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs,
                                long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        if (sourceEventListener != null) {
            sourceEventListener.onLoadCompleted(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs,
                    mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (sourceEventListener != null) sourceEventListener.onLoadError(sourceId, e);
    }

    @Override
    public void onAvailableRangeChanged(int sourceId, TimeRange availableRange) {
        if (sourceEventListener != null) sourceEventListener.onAvailableRangeChanged(sourceId, availableRange);
    }

    // RendererListener
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (eventListener != null) {
            eventListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    // TextOutput
    @Override
    public void onCues(List<Cue> cues) {
        if (dataListener != null) dataListener.onCues(cues);
    }

    // DrmSessionListener
    @Override
    public void onDrmSessionManagerError(Exception e) {
        // DRM session errors go to the statistic listener, not to the event listener.
        if (statisticListener != null) statisticListener.onDrmSessionManagerError(e);
    }
}
