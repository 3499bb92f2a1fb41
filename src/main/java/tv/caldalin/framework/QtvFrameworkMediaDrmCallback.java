/*
 * Forwards MediaDrm license and provisioning requests from the player to native code, tagging each
 * with the player id and license URL given at construction.
 */
package tv.caldalin.framework;

import android.media.MediaDrm;

import java.util.UUID;

import tv.caldalin.smlexoplayer.MediaDrmCallback;

/**
 *   Implementation of interface MediaDrmCallback for low-level media framework. This implementation allows to execute
 *  DRM key and provisioning requests in native code.
 */
class QtvFrameworkMediaDrmCallback implements MediaDrmCallback
{
    private final int playerId;
    private final String licenseUrl;

    QtvFrameworkMediaDrmCallback(int playerId, String licenseUrl)
    {
        this.playerId = playerId;
        this.licenseUrl = licenseUrl;
    }

    private native byte[] executeKeyRequest(int playerId, String licenseUrl, String url, byte[] requestData);
    private native byte[] executeProvisionRequest(int playerId, String licenseUrl, String url, byte[] requestData);

    @Override
    public byte[] getLicense(UUID uuid, MediaDrm.KeyRequest keyRequest)
    {
        // Passes the request's default URL and opaque data unchanged; the returned bytes are the
        // license response.
        return executeKeyRequest(playerId, licenseUrl, keyRequest.getDefaultUrl(), keyRequest.getData());
    }

    @Override
    public byte[] provisionDevice(UUID uuid, MediaDrm.ProvisionRequest request)
    {
        // The provisioning data is appended to the default URL as a signedRequest query parameter,
        // decoded with the platform default charset, and no separate body is sent.
        return executeProvisionRequest(playerId, licenseUrl,
                request.getDefaultUrl() + "&signedRequest=" + new String(request.getData()), null);
    }
}
