// Stand-in for the modified ExoPlayer 1.x: audio capabilities of the connected output (HDMI).
package com.google.android.exoplayer.audio;

import java.util.Arrays;

public final class AudioCapabilities {
    private final int[] encodings;
    private final int maxChannelCount;

    public AudioCapabilities(int[] encodings, int maxChannelCount) {
        this.encodings = encodings == null ? new int[0] : encodings.clone();
        Arrays.sort(this.encodings);
        this.maxChannelCount = maxChannelCount;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AudioCapabilities && Arrays.equals(encodings, ((AudioCapabilities) o).encodings)
                && maxChannelCount == ((AudioCapabilities) o).maxChannelCount;
    }

    @Override
    public int hashCode() {
        return maxChannelCount + 31 * Arrays.hashCode(encodings);
    }

    @Override
    public String toString() {
        return "AudioCapabilities[maxChannelCount=" + maxChannelCount + ", supportedEncodings=" + Arrays.toString(encodings) + "]";
    }
}
