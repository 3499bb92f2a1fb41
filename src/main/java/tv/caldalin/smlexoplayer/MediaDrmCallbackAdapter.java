/*
 * Presents a MediaDrmCallback through the d.g interface. The a overload taking a KeyRequest
 * forwards to getLicense, and the one taking a ProvisionRequest forwards to provisionDevice; the
 * bytes are returned unchanged.
 */
package tv.caldalin.smlexoplayer;

import android.media.MediaDrm;

import java.util.UUID;

class MediaDrmCallbackAdapter implements com.google.android.exoplayer.d.g
{
    MediaDrmCallbackAdapter(MediaDrmCallback mediaDrmCallback)
    {
        this.callback = mediaDrmCallback;
    }

    @Override
    public byte[] a(UUID uuid, MediaDrm.KeyRequest request) {
        return callback.getLicense(uuid, request);
    }

    @Override
    public byte[] a(UUID uuid, MediaDrm.ProvisionRequest request) {
        return callback.provisionDevice(uuid, request);
    }


    private final MediaDrmCallback callback;
}
