// Stand-in for the modified ExoPlayer 1.x: MediaCodec queries.
package com.google.android.exoplayer;

public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }

    /**
     * No decoder lookup exists in this stub, unlike ExoPlayer's MediaCodecUtil.
     */
    private MediaCodecUtil() {
    }
}
