// Stand-in for the modified ExoPlayer 1.x (obfuscated): SmoothStreaming manifest.
package com.google.android.exoplayer.h;

import com.google.android.exoplayer.MediaFormat;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class d {
    public final ProtectionHeader e;
    final long durationUs;
    final Map<String, List<MediaFormat>> streams;

    d(ProtectionHeader e, long durationUs, Map<String, List<MediaFormat>> streams) {
        this.e = e;
        this.durationUs = durationUs;
        this.streams = streams;
    }

    /**
     * Keeps only the UUID, whereas ExoPlayer also keeps the header data.
     */
    public static final class ProtectionHeader {
        public final UUID a;

        ProtectionHeader(UUID a) {
            this.a = a;
        }
    }
}
