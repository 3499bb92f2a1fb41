// Stand-in for the modified ExoPlayer 1.x (obfuscated): MediaDrmCallback, the licence and provisioning server.
package com.google.android.exoplayer.d;

import android.media.MediaDrm;

import java.util.UUID;

public interface g {
    /**
     * Only "securityLevel" is answered, from the system property qtv.drm.securityLevel (default
     * L3) instead of the device's MediaDrm.
     */
    byte[] a(UUID uuid, MediaDrm.KeyRequest request) throws Exception;

    byte[] a(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;
}
