/*
 * Bridges a native playback layer to a PlayerWrapper built on ExoPlayer. Native code calls the
 * public methods, and this class reports back through native callbacks such as
 * onPlayerStateChanged, onPlayerError and onPlayerSubtitles. internalStart stores PlayArgs, marks
 * preparePending and posts a start action to the UI thread through the host. preparePlayer creates
 * the wrapper lazily, registers this object for every listener and prepares it with a PlayRequest
 * built from playArgs and QtvFrameworkStb settings. Listener callbacks share one errorCode field,
 * which onError reports. Changes in audio capabilities rebuild the player while keeping its play
 * state.
 */
package tv.caldalin.framework;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldalin.smlexoplayer.DataListener;
import tv.caldalin.smlexoplayer.EventListener;
import tv.caldalin.smlexoplayer.PlayRequest;
import tv.caldalin.smlexoplayer.PlayerWrapper;
import tv.caldalin.smlexoplayer.SourceEventListener;
import tv.caldalin.smlexoplayer.StatisticListener;
import tv.caldalin.smlexoplayer.StreamStatistics;
import tv.caldalin.smlexoplayer.UrlProvider;

/**
 * One instance receives the audio capability, playback event, source, statistics and data
 * callbacks, so all of them update the same fields.
 */
class QtvPlayerProxy implements
        AudioCapabilitiesReceiver.Listener, // Reacting on changes in audio supported by the connected device
        EventListener,
        SourceEventListener,
        StatisticListener,
        DataListener
{
    // controlling components
    PlayerWrapper player;
    /**
     * Created once in the constructor and set as urlProvider on every PlayRequest, so each
     * prepared source talks to the same native URL helper.
     */
    private final UrlCreatorProxy urlCreator;
    private Context context;
    /**
     * Only the constructor assigns this, to false; when true, the diagnostic callbacks log their
     * arguments at verbose level.
     */
    private boolean verboseLogging;
    /**
     * Receives UI-thread actions, shutter visibility, aspect ratio updates, the keep-screen-on
     * hint and surface ordering.
     */
    private VideoOutputHost host;

    // playback main state variables
    private boolean preparePending;
    /**
     * Fallback user agent, used when QtvFrameworkStb.getUserAgent() returns null or an empty
     * string.
     */
    private String defaultUserAgent;
    /**
     * Last error category recorded by the listener callbacks. Only the constructor and
     * preparePlayer reset it to ERROR_CODE_NO_ERROR, so a code recorded earlier in a session is
     * still set when onError reports.
     */
    private int errorCode;

    // video related functionality
    private int aspectRatio;
    /**
     * Display aspect ratio computed in onVideoSizeChanged; stays 1.0 until the first size is
     * known.
     */
    private float videoAspectRatio;
    /**
     * Stored by setOutputRect and returned by getOutputRect; the host is given only the aspect
     * values, not this rectangle.
     */
    private Rect outputRect;
    /**
     * Kept so that a wrapper created later in preparePlayer gets the current surface; null when no
     * surface is available.
     */
    private Surface surface;

    // subtitles rendering components
    private SubtitleRenderer subtitleRenderer;
    /**
     * Gates only the forwarding of cues in onCues; subtitle track selection is not affected.
     */
    private boolean subtitlesEnabled;

    // audio related functionality
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver = null;

    /// main following designated playback request arguments
    private PlayArgs playArgs;

    // native callbacks to inform Qtv player layer
    // on player state change event
    private native void onPlayerStateChanged(int playbackState, boolean playWhenReady);
    // on player destroy event
    private native void onPlayerDestroy();
    // on player error event
    private native void onPlayerError(int errorCode, String errorDescription);
    // on player subtitles
    private native void onPlayerSubtitles(SubtitlePacket subtitlesData);

    // Request a basic authentication for an HTTP request
    final native PasswordAuthentication onPlayerGetAuthentication(String url);

    /**
     * Requires a non-null context and host. playArgs and player are both null here, so
     * onAudioCapabilitiesChanged cannot restart anything while the receiver is being registered.
     * Authenticator.setDefault is process-wide in Java, so the most recently constructed proxy
     * answers every HTTP authentication challenge in the process.
     */
    QtvPlayerProxy(Context context, VideoOutputHost host, Rect sharedRect) {
        this.context = context;
        this.verboseLogging = false;
        this.host = host;
        player = null;
        preparePending = true;
        playArgs = null;

        // obtain default user agent from the application label
        String applicationName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // Util.getUserAgent combines the application label with library details to form the
        // default agent string.
        defaultUserAgent = Util.getUserAgent(context, applicationName);

        // no errors as for begin
        errorCode = ERROR_CODE_NO_ERROR;

        // initialize output rectangle
        outputRect = null;
        surface = null;

        // initialize aspect rations
        aspectRatio = 1;
        videoAspectRatio = 1.0f;

        // creating subtitles rendering instance
        subtitleRenderer = new SubtitleRenderer(context, sharedRect);
        subtitlesEnabled = true;

        // The receiver is registered here and unregistered in release(), so every constructed
        // proxy must be released to stop capability callbacks.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(context, this);
        audioCapabilitiesReceiver.register();

        // creating helper class to carry the url to the native side
        urlCreator = new UrlCreatorProxy();

        // setting authentication handler in order to process requests with security challenge
        Authenticator.setDefault(new ProxyAuthenticator(this));
    }

    // destructor
    void release() {
        // The receiver is unregistered before the player is torn down. releasePlayer still sends
        // onPlayerDestroy when no player exists.
        audioCapabilitiesReceiver.unregister();
        releasePlayer();
    }

    /**
     * Sets the {@link android.graphics.Rect} used by subtitle renderer to output subtitle.
     *
     * @param outputRect The {@link android.graphics.Rect} to draw subtitle into.
     */
    void setSubtitleRect(Rect outputRect)
    {
        // Forwards the rectangle to the subtitle renderer only; the video output is not changed.
        subtitleRenderer.setOutputRect(outputRect);
    }

    /**
     * Passes the player area to the subtitle renderer, separately from the subtitle output
     * rectangle.
     */
    void setPlayerRect(Rect playerRect) { subtitleRenderer.setPlayerRect(playerRect); }

    /**
     * Sets the {@link android.view.Surface} to which video will be rendered.
     * @param surface The output surface.
     */
    void setSurface(Surface surface) {
        this.surface = surface;
        // Without a player the surface is only stored; preparePlayer attaches it once the wrapper
        // exists.
        if (player != null) { player.setSurface(this.surface); }
    }

    /**
     * Stopping currently started playback
     */
    void stopPlayback() {
        // The player is released first, so onPlayerDestroy is sent before the shutter logic runs.
        // showShutter keeps the last frame when freezeVideo is set.
        releasePlayer();
        showShutter(); // show shutter on stopping
    }

    /**
     * Removing the {@link android.view.Surface} to which video will be rendered,
     * e.g. when the surface is being destroyed.
     */
    void clearSurface() {
        this.surface = null;
        // Clearing the field stops a later preparePlayer from attaching a surface that is being
        // destroyed.
        if (player!=null) player.clearSurface();
    }

    // below methods are supposed to fulfill Qtv signature and behavior in terms of return value
    public int getAspectRatio() {
        return this.aspectRatio;
    }

    public MediaFormat[] getAudioTracks() {
        // Returns null, not an empty array, when there is no player or no audio track.
        return getTrackFormats(TYPE_AUDIO);
    }

    public long getBufferedPosition() {
        // Returns 0 without a player, the same as getCurrentPosition.
        return this.player == null ? 0 : this.player.getBufferedPosition();
    }

    public String getContainerName() {
        // Maps the wrapper's media type codes 0 to 4 to container names. Returns null when there
        // is no player or the code is any other value.
        if (this.player != null) switch (this.player.getMediaType()) {
            case 0: return "dash";
            case 1: return "smoothstreaming";
            case 2: return "hls";
            case 3: return "multicast";
            case 4: return "extractor";
        }
        return null;
    }
    public MediaFormat getCurrentAudioTrack() {
        return getTrackFormat(TYPE_AUDIO);
    }

    public int getCurrentAudioTrackId() {
        // -1 means no player, no audio tracks or a disabled selection.
        return getSelectedTrackIndex(TYPE_AUDIO);
    }

    public int getCurrentMediaType() {
        // -1 without a player, which lies outside the codes 0 to 4 that getContainerName maps.
        return this.player == null ? -1 : this.player.getMediaType();
    }
    public long getCurrentPosition() {
        return this.player == null ? 0 : this.player.getCurrentPosition();
    }
    public MediaFormat getCurrentSubtitlesTrack() {
        return getTrackFormat(TYPE_SUBTITLE);
    }
    public int getCurrentSubtitlesTrackId() {
        return getSelectedTrackIndex(TYPE_SUBTITLE);
    }
    /**
     * -1 without a player; otherwise whatever the wrapper reports.
     */
    public long getDuration() { return this.player == null ? -1 : this.player.getDuration(); }
    public Rect getOutputRect() {
        return this.outputRect;
    }
    public int getSpeed() {
        // Reports 1 only when the state is READY and the wrapper is playing; buffering, preparing
        // or a paused READY state all give 0.
        return (this.player != null && this.player.getPlaybackState() == STATE_READY && this.player.isPlaying()) ? 1 : 0;
    }
    public StreamStatistics getStreamStatistics() {
        return this.player == null ? null : this.player.getStreamStatistics();
    }
    public MediaFormat[] getSubtitlesTracks() {
        return getTrackFormats(TYPE_SUBTITLE);
    }
    public MediaFormat getVideoTrack() {
        return getTrackFormat(TYPE_VIDEO);
    }
    public int getVideoTrackId() {
        return getSelectedTrackIndex(TYPE_VIDEO);
    }
    public float getVolumeLevel() {
        // -1.0 marks "no player", because a real volume level is not negative.
        return this.player == null ? -1.0f : this.player.getVolume();
    }
    /**
     * Runs on the caller's thread and only records the request. Setting preparePending makes the
     * next prepare use the new args even if a wrapper already exists. The rest of the work is
     * posted to the UI thread.
     */
    public void internalStart(PlayArgs args) {
        playArgs = args;
        preparePending = true;
        host.runActionOnUiThread(new StartPlaybackAction(this));
    }
    public void internalStop() {
        // Without a player nothing is posted, so no onPlayerDestroy follows a stop issued while
        // idle.
        if (player != null) {
            host.runActionOnUiThread(new StopPlaybackAction(this));
        }
    }
    public boolean isMuted() {
        // Reports false without a player.
        return this.player == null ? false : this.player.isMuted();
    }

    /**
     * Returns false without a player or without video tracks. Returns true when tracks exist, even
     * if there are fewer than two and nothing is selected. With bitrates 500k, 1500k and 3000k, a
     * max of 2000k and a min of 100k, the loop keeps 500k, then 1500k, and skips 3000k. idx ends
     * at 3, which equals the length, so track 1 is selected. If every track is above the max,
     * bestIdx stays 0 and track 0 is selected.
     */
    public boolean limitAdaptiveStreamingBitrates(int minBitrate, int maxBitrate) {
        int idx = -1;
        if (player != null) {
            MediaFormat[] formats = getTrackFormats(TYPE_VIDEO);
            if (formats != null) {
                if (formats.length >= 2) {
                    int bestBitrate = 0;
                    int bestIdx = 0;
                    for (idx=0; idx<formats.length; ++idx) {
                        // Only when both limits are -1 does the first adaptive track win, leaving
                        // idx below formats.length. minBitrate takes part in this test only.
                        if (minBitrate == -1 && maxBitrate == -1 && formats[idx].adaptive) {
                            break; // select adaptive track if no bitrates required
                        }
                        if (formats[idx].bitrate > bestBitrate) {
                            // A maxBitrate of -1 means no upper limit, so with no adaptive track
                            // and both limits at -1 the highest bitrate overall wins.
                            if (maxBitrate != -1 && formats[idx].bitrate > maxBitrate) continue;
                            bestBitrate = formats[idx].bitrate;
                            bestIdx = idx;
                        }
                    }
                    // idx equals the length only when the loop ran to the end without the adaptive
                    // break.
                    if (idx == formats.length) {
                        idx = bestIdx; // no adaptive track taken, use the highest fitting bitrate
                    }
                    Log.i(TAG, "For limits [" + minBitrate + ", " + maxBitrate + "] manually select track " + formats[idx]);
                    selectTrack(TYPE_VIDEO, idx);
                    return true;
                } else {
                    // A single video track is left as it is, and true is still returned.
                    Log.v(TAG, "For limits [" + minBitrate + ", " + maxBitrate + "] noone track will be selected from " + formats.length);
                    return true;
                }
            }
        }
        return false;
    }

    /// Below methods represent single instance of event listener for each tracking component
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // A restart happens only while a request and a player exist. restartPlayer rebuilds the
        // wrapper so the new capabilities take effect and keeps the play state.
        Log.i(TAG, "Audio capabilities changed");
        if (playArgs != null && player != null) {
            restartPlayer();
        }
    }

    @Override
    public void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        // Diagnostic only: nothing is logged unless verboseLogging is set, and no state changes.
        if (verboseLogging) {
            Log.v(TAG, "onAudioFormatEnabled: format="+(format==null?"":format)
                    +" trigger="+trigger+" mediaTimeMs="+mediaTimeMs);
        }
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException trackInitializationException) {
        Log.e(TAG, "onAudioTrackInitializationError", trackInitializationException);
        // Only recorded here; reporting to the native layer happens in onError, which sends
        // whatever code is current at that time.
        this.errorCode = ERROR_CODE_RENDERER_AUDIO_TRACK_INITIALIZATION;
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        Log.e(TAG, "audioTrackUnderrun [" + bufferSize
                + ", " + bufferSizeMs + ", " + elapsedSinceLastFeedMs + "]");
        // An underrun also overwrites errorCode, so a later onError reports it unless another
        // callback records a different code first.
        this.errorCode = ERROR_CODE_RENDERER_AUDIO_TRACK_UNDERRUN;
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException audioTrackWriteException) {
        Log.e(TAG, "onAudioTrackWriteError", audioTrackWriteException);
        this.errorCode = ERROR_CODE_RENDERER_AUDIO_TRACK_WRITE;
    }

    @Override
    public void onAvailableRangeChanged(int sourceId, TimeRange availableRange) {
        if (verboseLogging) {
            // The range is fetched only when verbose logging is on, so normal playback skips this
            // call.
            long[] range = availableRange.a(null);
            Log.v(TAG, "onAvailableRangeChanged: sourceId=" + sourceId
                    +" range=" + "[" + range[0] + "; " + range[1] + "]");
        }
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        if (verboseLogging) {
            Log.v(TAG, "onBandwidthSample: "+" elapsedMs="+elapsedMs
                    +" bytes="+bytes
                    +" bitrateEstimate="+bitrateEstimate);
        }
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException cryptoException) {
        Log.e(TAG, "onCryptoError", cryptoException);
        // Recorded for the next onError report; playback state is not touched here.
        this.errorCode = ERROR_CODE_RENDERER_CRYPTO;
    }

    @Override
    public void onCues(List cues) {
        // While subtitles are disabled the cues are dropped, not queued, so enabling them shows
        // only cues that arrive later.
        if (subtitlesEnabled) {
            onPlayerSubtitles(subtitleRenderer.render(cues));
        }
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException) {
        Log.e(TAG, "onDecoderInitializationError", decoderInitializationException);
        // Decoder setup failures set the codec error; onError may log more decoder detail for the
        // same failure.
        this.errorCode = ERROR_CODE_RENDERER_CODEC_INIT;
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                     long initializationDurationMs) {
        if (verboseLogging) {
            Log.v(TAG, "onDecoderInitialized: decoderName=" + decoderName
                    +" elapsedRealtimeMs="+elapsedRealtimeMs
                    +" initializationDurationMs="+initializationDurationMs);
        }
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Log.e(TAG, "onDrmSessionManagerError: ", e);
        // DRM session problems get their own code, separate from the DRM source error that onError
        // sets.
        this.errorCode = ERROR_CODE_RENDERER_DRM;
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        if (verboseLogging) {
            Log.v(TAG, "onDroppedFrames: "+" count="+count
                    +" elapsed="+elapsed);
        }
    }

    @Override
    public void onError(Exception e) {
        // An UnsupportedDrmException always overwrites errorCode with the DRM source code. On SDK
        // below 18 it is logged as not_supported; otherwise reason 1 gives unsupported_scheme. For
        // an ExoPlaybackException, decoder details are logged and ERROR_CODE_SOURCE is set only if
        // no earlier callback recorded a code. Any other exception keeps the current code, which
        // may still be ERROR_CODE_NO_ERROR.
        if (e instanceof UnsupportedDrmException) {
            UnsupportedDrmException drmError = (UnsupportedDrmException) e;
            String what = Util.SDK_INT < 18 ? "not_supported" : drmError.reason == 1 ?
                    "unsupported_scheme" : "error_unknown";
            Log.e(TAG, "onError drm: " + what);
            this.errorCode = ERROR_CODE_RENDERER_DRM_SOURCE;
        } else if (e instanceof ExoPlaybackException) {
            ExoPlaybackException sourceError = (ExoPlaybackException) e;
            if (sourceError.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
                MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecTrackRenderer.DecoderInitializationException) sourceError.getCause();
                String what;
                // A null decoder name means no decoder was instantiated. The cause then decides
                // between a query failure, a missing secure decoder and a missing decoder for the
                // MIME type.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        what = "error querying decoders";
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        what = "error_no_secure_decoder" + decoderInitializationException.mimeType;
                    } else {
                        what = "error_no_decoder" + decoderInitializationException.mimeType;
                    }
                } else {
                    what = "error_instantiating_decoder" + decoderInitializationException.decoderName;
                }
                Log.e(TAG, "onError decoder: " + what);
            }
            // fixing not so relevant error-code if something else was not  defined before
            if (this.errorCode == ERROR_CODE_NO_ERROR) this.errorCode = ERROR_CODE_SOURCE;
        }
        Log.e(TAG, "onError: " + e.toString());
        // The native layer gets the accumulated code together with the exception text.
        onPlayerError(this.errorCode, e.toString());
        // Marks the source for re-preparing, so the next preparePlayer call prepares again even
        // though the wrapper object is kept.
        preparePending = true;
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                                long loadDurationMs) {
        if (verboseLogging) {
            Log.v(TAG, "onLoadCompleted: sourceId=" + sourceId
                    +" bytesLoaded="+bytesLoaded
                    +" type="+type
                    +" trigger="+trigger
                    +" format="+(format==null?"":format)
                    +" mediaStartTimeMs="+mediaStartTimeMs
                    +" mediaEndTimeMs="+mediaEndTimeMs
                    +" elapsedRealtimeMs="+elapsedRealtimeMs
                    +" loadDurationMs="+loadDurationMs);
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        Log.e(TAG, "onLoadError", e);
        // Load errors only record the code; playback continues or stops according to the wrapper.
        this.errorCode = ERROR_CODE_LOADER;
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger,
                              Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
        if (verboseLogging) {
            Log.v(TAG, "onLoadStarted: sourceId=" + sourceId
                    +" length="+length
                    +" type="+type
                    +" trigger="+trigger
                    +" format="+(format==null?"":format)
                    +" mediaStartTimeMs="+mediaStartTimeMs
                    +" mediaEndTimeMs="+mediaEndTimeMs
            );
        }
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e(TAG, "onRendererInitializationError", e);
        // Recorded for the next onError report.
        this.errorCode = ERROR_CODE_RENDERER_INIT;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        String state = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case STATE_BUFFERING:
                state += "buffering";
                break;
            case STATE_ENDED:
                showShutter(); // show shutter on ending
                state += "ended";
                break;
            case STATE_IDLE:
                showShutter(); // show shutter on idle
                state += "idle";
                break;
            case STATE_PREPARING:
                state += "preparing";
                break;
            case STATE_READY:
                state += "ready";
                break;
            default:
                state += "unknown";
                break;
        }
        // Runs on every state change, not just the first, so surface ordering is reapplied after
        // each transition.
        host.bringSurfaceToBack();

        // hint system to keep the screen on while the player is ready and playing
        host.setKeepScreenOn(playbackState == STATE_READY && playWhenReady);

        onPlayerStateChanged(playbackState, playWhenReady);

        Log.i(TAG, "onStateChanged: " + state);
    }

    @Override
    public void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        if (verboseLogging) {
            Log.v(TAG, "onVideoFormatEnabled: format="+(format==null?"":format)
                    +" trigger="+trigger+" mediaTimeMs="+mediaTimeMs);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // 1920x1080 with pixel ratio 1.0 gives 1.777. 720x576 with pixel ratio 1.4222 gives
        // 720*1.4222/576, also about 1.777. A height of 0 yields 1 and avoids dividing by zero.
        Log.i(TAG, "onVideoSizeChanged: " + Integer.toString(width) + "x" + Integer.toString(height)
                + " AR=" + Float.toString(pixelWidthHeightRatio));
        videoAspectRatio = (height == 0) ? 1 : (width * pixelWidthHeightRatio) / height;
        host.applyVideoAspectRatio(videoAspectRatio, aspectRatio);
        // The shutter is hidden only once a real video size arrives, so audio-only streams keep
        // whatever shutter state was last set.
        host.showShutter(false); // remove showing shutter on size check
    }

    /// Below methods represent implementation of behavior commanded by the native layer
    public void setAspectRatio(int ratiomode) {
        // The mode is stored as given and applied with the last known video ratio; no range check
        // is made.
        this.aspectRatio = ratiomode;
        host.applyVideoAspectRatio(videoAspectRatio, this.aspectRatio);
    }

    public void setAudioTrack(int track) {
        // -1 disables audio; out-of-range values are only logged by selectTrack.
        selectTrack(TYPE_AUDIO, track);
    }

    public void setMute(boolean mute) {
        if (this.player != null) {
            // Ignored without a player; the mute state is not carried over to a later wrapper.
            this.player.setMute(mute);
        }
    }

    public void setOutputRect(Rect outputRect) {
        // outputRect must not be null, because its fields are read for the log line. The host
        // receives only the ratios.
        Log.i(TAG, "Set output rect to " + outputRect.left + "," + outputRect.top
                + " " + outputRect.right + "," + outputRect.bottom);
        this.outputRect = outputRect;
        host.applyVideoAspectRatio(videoAspectRatio, aspectRatio);
    }

    public void setPosition(long msec) {
        if (player != null) {
            // Ignored without a player; the position is in milliseconds.
            Log.i(TAG, "Seeking to " + msec);
            player.seekTo(msec);
        }
    }

    public void setSpeed(int speed) {
        // Posted to the UI thread only when a player exists and is not IDLE; otherwise the request
        // is dropped.
        if (player != null && player.getPlaybackState() != STATE_IDLE) {
            host.runActionOnUiThread(new SetSpeedAction(this, speed));
        }
    }

    public void setSubtitlesCharset(String charsetName) {
        // The null check guards the renderer field, which the constructor always creates.
        if (subtitleRenderer != null) subtitleRenderer.setCharset(charsetName);
    }

    public void setSubtitlesEnabled(boolean enable) {
        // Takes effect at the next onCues call.
        this.subtitlesEnabled = enable;
    }

    public void setSubtitlesFont(String name, int height, boolean bold, boolean italic) {
        if (subtitleRenderer != null) {
            // bold and italic map to BOLD_ITALIC, bold alone to BOLD, italic alone to ITALIC, and
            // neither to NORMAL.
            int style = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD
                    : italic ? Typeface.ITALIC : Typeface.NORMAL;
            // A null or empty name uses the platform default family with the chosen style.
            Typeface typeFace = name == null || name.isEmpty() ? Typeface.defaultFromStyle(style)
                    : Typeface.create(name, style);
            // Only the typeface differs from CaptionStyleCompat.DEFAULT; the colours and edge
            // settings stay at their defaults.
            CaptionStyleCompat captionStyle = new CaptionStyleCompat(
                    CaptionStyleCompat.DEFAULT.foregroundColor,
                    CaptionStyleCompat.DEFAULT.backgroundColor,
                    CaptionStyleCompat.DEFAULT.windowColor,
                    CaptionStyleCompat.DEFAULT.edgeType,
                    CaptionStyleCompat.DEFAULT.edgeColor,
                    typeFace);
            subtitleRenderer.setCaptionStyle(captionStyle);
            // Any height other than -1 is passed as an absolute size; -1 falls back to the
            // fractional size below.
            if (height != -1) { // custom text size
                subtitleRenderer.setTextSize(0, height);
            } else { // default text size fraction
                subtitleRenderer.setFractionalTextSize(0.0533f);
            }

        }
    }

    public void setSubtitlesTrack(int track) {
        // Subtitle selection follows the same rules as audio: -1 disables, and out-of-range
        // indexes are logged.
        selectTrack(TYPE_SUBTITLE, track);
    }

    public void setVolumeLevel(float volume) {
        if (this.player != null) {
            // Ignored without a player; the level is not stored for a later wrapper.
            this.player.setVolume(volume);
        }
    }

    /// Below methods represent locally provided helper functionality
    private void showShutter() {
        // The shutter is shown when there is no request or freezeVideo is false, so a frozen
        // request keeps its last frame visible.
        if (this.playArgs==null || !this.playArgs.freezeVideo) {
            host.showShutter(true); // show shutter as never keep video freezing
        }
    }

    private int getSelectedTrackIndex(int type) {
        int trackIndex = -1;
        if (player != null) {
            int totalNumTracks = player.getTrackCount(type);
            trackIndex = totalNumTracks > 0 ? player.getSelectedTrack(type) : -1;
            if (trackIndex == TRACK_DISABLED) {
                trackIndex = -1;
            }
        }
        return trackIndex;
    }
    /**
     * Select specified selection (not disabled)
     *
     * @param trackType The type of the track to select.
     * @param trackIndex The zero-based index of the track to select.
     */
    private void selectTrack(int trackType, int trackIndex) {
        // Accepts -1 up to count-1. With 3 tracks, 3 and -2 are logged and rejected, -1 disables
        // the type and 2 selects the last track.
        if (player != null) {
            int totalTrackCount = player.getTrackCount(trackType);
            if (trackIndex < -1 || trackIndex >= totalTrackCount) {
                Log.e(TAG, "Can't select track (type "+ trackType +") " + trackIndex
                        + ". Total tracks count: " + totalTrackCount);
            } else {
                player.selectTrack(trackType, trackIndex == -1 ? TRACK_DISABLED : trackIndex);
            }
        }
    }

    /**
     * Gets the {@link MediaFormat} in use by a specific track.
     *
     * @param trackType The type of the track to select.
     * @return format The {@link MediaFormat}.
     */
    private MediaFormat getTrackFormat(int trackType) {
        // Returns null when there is no player, no tracks, or a selected index outside 0..count-1,
        // as with a disabled track.
        MediaFormat format = null;
        if (player != null) {
            int totalNumTracks = player.getTrackCount(trackType);
            if (totalNumTracks > 0) {
                int trackIndex = player.getSelectedTrack(trackType);
                if (trackIndex >= 0 && trackIndex < totalNumTracks) {
                    format = player.getTrackFormat(trackType, trackIndex);
                }
            }
        }
        return format;
    }

    /**
     * Gets array of the {@link MediaFormat} in use by a specific target type of the tracks.
     *
     * @param trackType The type of track to select.
     * @return formats The {@link MediaFormat} of each available track.
     */
    private MediaFormat[] getTrackFormats(int trackType) {
        // Returns null rather than an empty array when no tracks exist, so callers must check for
        // null, as limitAdaptiveStreamingBitrates does.
        MediaFormat[] formats = null;
        if (player != null) {
            int trackTypeCount = player.getTrackCount(trackType);
            if(trackTypeCount > 0) {
                formats = new MediaFormat[trackTypeCount];
                for (int t = 0; t < formats.length; ++t) {
                    formats[t] = player.getTrackFormat(trackType, t);
                }
            }
        }
        return formats;
    }

    /**
     * Creates the player if needed, prepares it with the current play request,
     * attaches the surface and sets the playing state.
     */
    void preparePlayer(boolean restorePlayWhenReady) {
        // create the player on first use
        if (player == null) {
            // All four listeners are attached before prepare, so this object receives the events
            // of the new source. preparePending is forced so a new wrapper is always prepared.
            Log.i(TAG, "Creating Player");
            player = new PlayerWrapper(context);
            player.setDataListener(this);
            player.setEventListener(this);
            player.setSourceEventListener(this);
            player.setStatisticListener(this);
            preparePending = true;
        }
        // prepare media content for playing
        if (preparePending) {
            Log.i(TAG, "Preparing player");
            // Clearing the code here keeps errors from the previous source out of reports for the
            // new one.
            errorCode = ERROR_CODE_NO_ERROR; // resetting error before preparing new source
            // createPlayRequest returns null when playArgs is null, and that null is passed to
            // prepare as it is.
            player.prepare(createPlayRequest());
            preparePending = false;
        }
        // attach the current surface (may be null)
        Log.i(TAG, "setting surface");
        // The surface is reattached and the play state applied on every call, even when no
        // re-prepare happened.
        host.bringSurfaceToBack();
        player.setSurface(surface);
        player.setPlaying(restorePlayWhenReady); // restore previous state
    }

    private PlayRequest createPlayRequest() {
        // Builds the request from the current playArgs; the result is null when there are none.
        PlayRequest result = playArgs==null ? null :
            new PlayRequest(playArgs.url, playArgs.offsetMs);
        if (playArgs != null) {
            result.mimeType = playArgs.mimeType;
            result.userAgent = QtvFrameworkStb.getUserAgent();
            // TextUtils.isEmpty treats null and "" alike, so both fall back to the label-based
            // agent.
            if (TextUtils.isEmpty(result.userAgent)) result.userAgent = defaultUserAgent;
            result.httpRequestHeaders = playArgs.httpRequestHeaders;
            result.pauseLive = playArgs.pauseLive;
            // Negative PIDs mean unspecified and leave the request's own defaults in place.
            if (playArgs.audioPid>=0) result.audioPid = playArgs.audioPid;
            if (playArgs.videoPid>=0) result.videoPid = playArgs.videoPid;
            if (playArgs.subtitlesPid>=0) result.subtitlesPid = playArgs.subtitlesPid;
            // DRM options are applied last among the source fields, after all PIDs are set.
            applyCasOptions(playArgs, result);
            result.urlProvider = urlCreator;
            // The host decides per request whether audio pass-through is allowed.
            result.audioPassThrough = host.isAudioPassThroughAllowed();
        }
        return result;
    }

    private static void applyCasOptions(PlayArgs args, PlayRequest request)
    {
        // Both fields are cleared first, so the request carries no DRM settings unless a CAS type
        // is active (-1 means none). With a delegate, only a type entry is set, and only for
        // Widevine; any other type gets an empty map. Without a delegate, option keys are renamed:
        // Widevine with "-url" X and "-token" Y gives type widevine, server-url X and token Y.
        // Null options leave drmOptions null.
        request.drmOptions = null;
        request.drmCallback = null;
        int activeCasType = QtvFrameworkStb.getActiveCasType();
        if (activeCasType != -1) {
            if (QtvFrameworkStb.hasCasDelegate(activeCasType)) {
                Map<String,String> drmOptions = new HashMap<String,String>();
                switch (activeCasType) {
                case CAS_TYPE_WIDEVINE:
                    drmOptions.put("type", "widevine");
                    break;
                }
                request.drmOptions = drmOptions;
                // The callback gets the active CAS type and the source URL, so license handling
                // depends on both.
                request.drmCallback = new QtvFrameworkMediaDrmCallback(activeCasType, args.url);
            } else {
                Map<String,String> activeCasOptions = QtvFrameworkStb.getActiveCasOptions();
                if (activeCasOptions != null) {
                    Map<String,String> drmOptions = new HashMap<String,String>();
                    switch (activeCasType) {
                    case CAS_TYPE_SMART_DRM:
                        drmOptions.put("type", "smartdrm");
                        if (activeCasOptions.containsKey("-serverurl"))
                            drmOptions.put("server-url", activeCasOptions.get("-serverurl"));
                        if (activeCasOptions.containsKey("-clientid"))
                            drmOptions.put("client-id", activeCasOptions.get("-clientid"));
                        if (activeCasOptions.containsKey("-clienttype"))
                            drmOptions.put("client-type", activeCasOptions.get("-clienttype"));
                        if (activeCasOptions.containsKey("-keyid"))
                            drmOptions.put("key-id", activeCasOptions.get("-keyid"));
                        if (activeCasOptions.containsKey("-keypath"))
                            drmOptions.put("pubkey-path", activeCasOptions.get("-keypath"));
                        break;

                    case CAS_TYPE_WIDEVINE:
                        drmOptions.put("type", "widevine");
                        if (activeCasOptions.containsKey("-url"))
                            drmOptions.put("server-url", activeCasOptions.get("-url"));
                        if (activeCasOptions.containsKey("-filterhdcontent"))
                            drmOptions.put("filterhdcontent", activeCasOptions.get("-filterhdcontent"));
                        if (activeCasOptions.containsKey("-token"))
                            drmOptions.put("token", activeCasOptions.get("-token"));
                        if (activeCasOptions.containsKey("-contentid"))
                            drmOptions.put("content-id", activeCasOptions.get("-contentid"));
                        if (activeCasOptions.containsKey("-provider"))
                            drmOptions.put("provider", activeCasOptions.get("-provider"));
                        break;
                    }
                    request.drmOptions = drmOptions;
                }
            }
        }
    }
    /**
     * Releases the player, if any, and notifies the native layer.
     */
    private void releasePlayer() {
        // onPlayerDestroy is sent even when no player existed, so the native layer gets a destroy
        // event from every stop, release or restart.
        if (player != null) {
            Log.i(TAG, "Releasing player");
            player.release();
            player = null;
        }
        onPlayerDestroy();
    }

    private void restartPlayer() {
        // Save the player state before release, default is pause
        boolean playWhenReady = false;
        // The defaults apply only without a player: paused intent but playing. releasePlayer sets
        // player to null, so preparePlayer builds and prepares a new wrapper with the current
        // playArgs. playWhenReady is applied after preparePlayer's setPlaying call, and player is
        // non-null there because preparePlayer always creates one.
        boolean isPlaying = true; // default is playing
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            isPlaying = player.isPlaying();
        }
        // *releasing player*
        releasePlayer();
        // *recreating player* and preparing new source
        preparePlayer(isPlaying);
        // restoring the saved flag afterwards
        player.setPlayWhenReady(playWhenReady);
    }

    private static final String TAG = "QtvPlayerProxy";

    /**
     * Compared with QtvFrameworkStb.getActiveCasType(), where -1 means no active CAS.
     */
    private static final int CAS_TYPE_SMART_DRM  = 0;
    private static final int CAS_TYPE_WIDEVINE   = 1;

    /**
     * Track type codes passed to PlayerWrapper track queries and selection.
     */
    private static final int TYPE_VIDEO    = 0;
    private static final int TYPE_AUDIO    = 1;
    private static final int TYPE_SUBTITLE = 2;

    /**
     * Selection value sent for -1 and read back from getSelectedTrack.
     */
    private static final int TRACK_DISABLED = -1;

    /**
     * Compared with getPlaybackState() and with the states given to onStateChanged.
     */
    private static final int STATE_IDLE      = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_READY     = 4;
    private static final int STATE_ENDED     = 5;

    /**
     * Sent to native code through onPlayerError; 0 means no error has been recorded since the last
     * prepare.
     */
    private static final int ERROR_CODE_NO_ERROR                            = 0;
    private static final int ERROR_CODE_RENDERER_INIT                       = 1;
    private static final int ERROR_CODE_RENDERER_AUDIO_TRACK_INITIALIZATION = 2;
    private static final int ERROR_CODE_RENDERER_AUDIO_TRACK_WRITE          = 3;
    private static final int ERROR_CODE_RENDERER_AUDIO_TRACK_UNDERRUN       = 4;
    private static final int ERROR_CODE_RENDERER_CODEC_INIT                 = 5;
    private static final int ERROR_CODE_RENDERER_CRYPTO                     = 6;
    private static final int ERROR_CODE_LOADER                              = 7;
    private static final int ERROR_CODE_RENDERER_DRM                        = 8;
    private static final int ERROR_CODE_RENDERER_DRM_SOURCE                 = 9;
    private static final int ERROR_CODE_SOURCE                              = 10;

    /**
     * Holds one playback request. PIDs of -1 mean unspecified; freezeVideo controls the shutter,
     * and the other fields are copied into the PlayRequest.
     */
    static class PlayArgs {
        public String url;
        public long offsetMs;
        public int audioPid;
        public int subtitlesPid;
        public int videoPid;
        public boolean pauseLive;
        public boolean freezeVideo;
        public String mimeType;
        public Map httpRequestHeaders;

        public PlayArgs(String url) {
            // Chains down to the full constructor with offset 0 and no audio PID.
            this(url, 0);
        }

        public PlayArgs(String url, long offsetMs) {
            this(url, offsetMs, -1);
        }

        public PlayArgs(String url, long offsetMs, int audioPid) {
            // The remaining PIDs are -1, both flags are false, and the MIME type and headers are
            // null.
            this(url, offsetMs, audioPid, -1, -1, false, false, null);
        }

        public PlayArgs(
            String url,
            long offsetMs,
            int audioPid,
            int subtitlesPid,
            int videoPid,
            boolean pauseLive,
            boolean freezeVideo,
            String mimeType)
        {
            this(url, offsetMs, audioPid, subtitlesPid, videoPid, pauseLive, freezeVideo, mimeType, null);
        }

        /**
         * httpRequestProperty is a flat array of name and value pairs. {"A","1","B","2","C"} gives
         * A=1 and B=2, and the trailing C is ignored. A null array or one shorter than 2 leaves
         * httpRequestHeaders null. With duplicate names, the later value wins through HashMap.put.
         */
        public PlayArgs(
            String url,
            long offsetMs,
            int audioPid,
            int subtitlesPid,
            int videoPid,
            boolean pauseLive,
            boolean freezeVideo,
            String mimeType,
            String httpRequestProperty[])
        {
            this.url = url;
            this.offsetMs = offsetMs;
            this.audioPid = audioPid;
            this.subtitlesPid = subtitlesPid;
            this.videoPid = videoPid;
            this.pauseLive = pauseLive;
            this.freezeVideo = freezeVideo;
            this.mimeType = mimeType;

            if (httpRequestProperty!=null && httpRequestProperty.length>1) {
                httpRequestHeaders = new  HashMap<String,String>();
                for (int headerIdx=0; headerIdx<httpRequestProperty.length/2; ++headerIdx) {
                    httpRequestHeaders.put(httpRequestProperty[2*headerIdx], httpRequestProperty[2*headerIdx+1]);
                }
            }
        }
    }

    /**
     * Each method is native, so URL handling lives entirely in the Qtv native library; the
     * instance is handed to PlayRequest as its UrlProvider.
     */
    static class UrlCreatorProxy implements UrlProvider {

        // Methods below are native calls intended to
        // communicate with the underlying Qtv native library.
        public native boolean isPauseLive();

        public native void modifyUrl(Date startTime, Date duration);

        @Override
        public native double getStartTimeS(String url);

        @Override
        public native boolean isUrlAccepted();

        @Override
        public native String waitForUrl(int timeoutMs);

        @Override
        public native void setUrl(String m3u8Url);

        @Override
        public native void modifyUrl(double from, double to);

        @Override
        public native int defaultTimeout();
    }
}
