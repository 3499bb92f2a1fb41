// Stand-in for the native Qtv layer: the natives of QtvFrameworkMediaDrmCallback, a licence server that refuses.
package tv.caldalin.nativeshadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "tv.caldalin.framework.QtvFrameworkMediaDrmCallback")
public class ShadowQtvFrameworkMediaDrmCallback {
    @Implementation
    protected byte[] executeKeyRequest(int playerId, String licenseUrl, String url, byte[] requestData) {
        NativeLog.call("executeKeyRequest", playerId, licenseUrl, url, requestData);
        return null;
    }

    @Implementation
    protected byte[] executeProvisionRequest(int playerId, String licenseUrl, String url, byte[] requestData) {
        NativeLog.call("executeProvisionRequest", playerId, licenseUrl, url, requestData);
        return null;
    }
}
