// Stand-in for the modified ExoPlayer 1.x (obfuscated): events of the DRM session manager.
package com.google.android.exoplayer.d;

public interface DrmSessionListener {
    void onDrmSessionManagerError(Exception e);
}
