// Stand-in for the modified ExoPlayer 1.x (obfuscated): UnsupportedDrmException as the builders raise it.
package com.google.android.exoplayer.d;

public class r extends com.google.android.exoplayer.drm.UnsupportedDrmException {
    public r(int reason) {
        super(reason);
    }
}
