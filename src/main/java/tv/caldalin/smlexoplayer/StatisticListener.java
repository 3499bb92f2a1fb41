/*
 * Receives playback statistics and failure reports from the player. These cover audio and video
 * format switches with their trigger and media time, dropped-frame counts and decoder setup
 * timing. They also cover decoder, crypto, audio track, renderer and DRM session errors, each
 * passed as the exception object itself.
 */
package tv.caldalin.smlexoplayer;

import android.media.MediaCodec;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;

public interface StatisticListener {
    void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs);
    void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs);
    void onDroppedFrames(int count, long elapsed);
    void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);
    void onCryptoError(MediaCodec.CryptoException e);
    void onAudioTrackInitializationError(AudioTrack.InitializationException e);
    void onAudioTrackWriteError(AudioTrack.WriteException e);
    void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    void onRendererInitializationError(Exception e);
    void onDrmSessionManagerError(Exception e);
}
