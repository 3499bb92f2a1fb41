// Stand-in for the native SmartDRM library behind tv.caldalin.smlexoplayer.SmartDrm: a licence side that refuses keys.
package tv.caldalin.nativeshadows;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "tv.caldalin.smlexoplayer.SmartDrm")
public class ShadowSmartDrm {
    @Implementation
    protected long SmartDrmInitializeContext(@ClassName("tv.caldalin.smlexoplayer.SmartDrm") Object drm) {
        NativeLog.call("SmartDrmInitializeContext", drm);
        return 1;
    }

    @Implementation
    protected void SmartDrmCleanupContext(long contextHandle) {
        NativeLog.call("SmartDrmCleanupContext", contextHandle);
    }

    @Implementation
    protected int SmartDrmSetClientId(long contextHandle, String clientId) {
        NativeLog.call("SmartDrmSetClientId", contextHandle, clientId);
        return 0;
    }

    @Implementation
    protected int SmartDrmSetClientType(long contextHandle, String clientType) {
        NativeLog.call("SmartDrmSetClientType", contextHandle, clientType);
        return 0;
    }

    @Implementation
    protected int SmartDrmSetPrivateKeyId(long contextHandle, String privateId) {
        NativeLog.call("SmartDrmSetPrivateKeyId", contextHandle, privateId);
        return 0;
    }

    @Implementation
    protected int SmartDrmSetServerPubkey(long contextHandle, String pubKey) {
        NativeLog.call("SmartDrmSetServerPubkey", contextHandle, pubKey);
        return 0;
    }

    @Implementation
    protected int SmartDrmSetPrefixUrl(long contextHandle, String prefixUrl) {
        NativeLog.call("SmartDrmSetPrefixUrl", contextHandle, prefixUrl);
        return 0;
    }

    @Implementation
    protected int SmartDrmHttpResponce(long contextHandle, byte[] headers, byte[] body) {
        NativeLog.call("SmartDrmHttpResponce", contextHandle, headers, body);
        return 0;
    }

    @Implementation
    protected int SmartDrmGetKey2(long contextHandle, String assetId, String keyId, byte[] key) {
        NativeLog.call("SmartDrmGetKey2", contextHandle, assetId, keyId, key);
        return -1;
    }

    @Implementation
    protected byte[] SmartDrmEncryptKey(long contextHandle, byte[] key) {
        NativeLog.call("SmartDrmEncryptKey", contextHandle, key);
        return null;
    }

    @Implementation
    protected byte[] SmartDrmDecryptKey(long contextHandle, byte[] key) {
        NativeLog.call("SmartDrmDecryptKey", contextHandle, key);
        return null;
    }
}
