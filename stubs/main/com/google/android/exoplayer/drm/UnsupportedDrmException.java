// Stand-in for the modified ExoPlayer 1.x: a DRM scheme the device does not support.
package com.google.android.exoplayer.drm;

public class UnsupportedDrmException extends Exception {
    public final int reason;

    public UnsupportedDrmException(int reason) {
        super("Unsupported DRM, reason " + reason);
        this.reason = reason;
    }
}
