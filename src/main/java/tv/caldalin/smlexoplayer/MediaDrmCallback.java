/*
 * Application hook that returns license and provisioning responses as bytes for a DRM scheme UUID.
 */
package tv.caldalin.smlexoplayer;

import android.media.MediaDrm;

import java.util.UUID;

public interface MediaDrmCallback {
    byte[] getLicense(UUID uuid, MediaDrm.KeyRequest request);
    byte[] provisionDevice(UUID uuid, MediaDrm.ProvisionRequest request);
}
