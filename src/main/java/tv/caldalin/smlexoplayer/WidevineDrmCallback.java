/*
 * Supplies license and provisioning responses for MediaDrm requests. Settings come from an
 * optional config map: license server URL, token header, content and provider query and HD filter
 * flag. Both requests are sent through al.a; the license request also carries the configured
 * headers.
 */
package tv.caldalin.smlexoplayer;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@TargetApi(18)
class WidevineDrmCallback implements com.google.android.exoplayer.d.g, ContentFilter {

    private String licenseUrl;
    private boolean filterHdContent;
    private HashMap requestHeaders;

    @Override
    public boolean isHdContentFiltered() {
        return filterHdContent;
    }

    WidevineDrmCallback(Map drmConfig) {
        filterHdContent = false;
        requestHeaders = new HashMap();
        // Kept as the license URL unless the config overrides it.
        licenseUrl = "https://proxy.uat.widevine.com/proxy";

        // A null config, or one whose type is not "widevine", leaves every default in place.
        if (drmConfig != null && "widevine".equals(drmConfig.get("type"))) {
            if (drmConfig.containsKey("server-url")) {
                licenseUrl = (String) drmConfig.get("server-url");
            }
            // Only the presence of the key counts; its value is not read.
            filterHdContent = drmConfig.containsKey("filterhdcontent");
            if (drmConfig.containsKey("token")) {
                // The token is sent as a request header on every license request.
                requestHeaders.put("X-UDRM-Token", drmConfig.get("token"));
            }
            String id = (String) drmConfig.get("content-id");
            String provider = (String) drmConfig.get("provider");
            if (id != null && provider != null) {
                // Appended only when both values exist, after any server-url override, so a custom
                // URL gets the same query.
                licenseUrl += "?video_id=" + id + "&provider=" + provider;
            }
        }
    }

    @Override
    public byte[] a(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        // A URL carried by the request takes precedence over the configured one.
        String url = request.getDefaultUrl();
        if (TextUtils.isEmpty(url)) {
            url = licenseUrl;
        }
        return com.google.android.exoplayer.k.al.a(url, request.getData(), requestHeaders);
    }

    @Override
    public byte[] a(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
        // The request data is appended as text decoded with the platform default charset; no
        // headers are sent.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return com.google.android.exoplayer.k.al.a(url, null, null);
    }
}
