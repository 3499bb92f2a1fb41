/*
 * Receives the state changes, errors and video size changes that PlayerWrapper forwards.
 */
package tv.caldalin.smlexoplayer;

public interface EventListener {
    void onStateChanged(boolean playWhenReady, int playbackState);
    void onError(Exception e);
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
