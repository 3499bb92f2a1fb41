// Stand-in for the modified ExoPlayer 1.x (obfuscated): events of the video and audio renderers.
package com.google.android.exoplayer;

public interface RendererListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
