// Stand-in for the modified ExoPlayer 1.x (obfuscated): StreamingDrmSessionManager over the device's Widevine MediaDrm.
package com.google.android.exoplayer.d;

import android.media.MediaDrm;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.UUID;

public class h {
    private static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    private static final byte[] KEY_REQUEST = {0x08, 0x04};

    private final UUID uuid;
    private final g callback;
    private final Handler handler;
    private final DrmSessionListener listener;
    private boolean opened;
    private Exception failure;

    public h(UUID uuid, Looper playbackLooper, g callback, HashMap optionalKeyRequestParameters, Handler eventHandler,
             DrmSessionListener eventListener) throws r {
        if (!WIDEVINE.equals(uuid)) {
            throw new r(1);
        }
        this.uuid = uuid;
        this.callback = callback;
        handler = eventHandler;
        listener = eventListener;
    }

    public static h a(Looper playbackLooper, g callback, HashMap optionalKeyRequestParameters, Handler eventHandler,
                      DrmSessionListener eventListener) throws r {
        return new h(WIDEVINE, playbackLooper, callback, optionalKeyRequestParameters, eventHandler, eventListener);
    }

    public String a(String property) {
        if ("securityLevel".equals(property)) {
            return System.getProperty("qtv.drm.securityLevel", "L3");
        }
        throw new IllegalArgumentException("Unknown MediaDrm property " + property);
    }

    /**
     * No MediaDrm session is opened and no keys are given to MediaDrm. The callback gets a fixed
     * request built by reflection, and any non-null response counts as success. ExoPlayer's
     * StreamingDrmSessionManager sends the request MediaDrm builds from the stream's init data and
     * hands the response back to MediaDrm.
     */
    public synchronized Exception open() {
        if (opened) {
            return failure;
        }
        opened = true;
        try {
            if (callback.a(uuid, keyRequest()) == null) {
                failure = new IllegalStateException("No licence in the key response");
            }
        } catch (Exception e) {
            failure = e;
        }
        if (failure != null && listener != null) {
            final Exception error = failure;
            if (handler != null) {
                handler.post(() -> listener.onDrmSessionManagerError(error));
            } else {
                listener.onDrmSessionManagerError(error);
            }
        }
        return failure;
    }

    private static MediaDrm.KeyRequest keyRequest() throws ReflectiveOperationException {
        Constructor<MediaDrm.KeyRequest> constructor = MediaDrm.KeyRequest.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        MediaDrm.KeyRequest request = constructor.newInstance();
        set(request, "mData", KEY_REQUEST.clone());
        set(request, "mDefaultUrl", "");
        set(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = MediaDrm.KeyRequest.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
