// Stand-in for the modified ExoPlayer 1.x: base of the renderers that would decode with MediaCodec.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends be {
    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final String decoderName;
        public final boolean secureDecoderRequired;

        public DecoderInitializationException(String mimeType, String decoderName, boolean secureDecoderRequired, Throwable cause) {
            super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
            this.mimeType = mimeType;
            this.decoderName = decoderName;
            this.secureDecoderRequired = secureDecoderRequired;
        }
    }

    /**
     * Sets up no MediaCodec decoder, unlike the ExoPlayer 1.x class, which configures and feeds
     * one.
     */
    protected MediaCodecTrackRenderer(SampleSource source, String mimePrefix) {
        super(source, mimePrefix);
    }
}
