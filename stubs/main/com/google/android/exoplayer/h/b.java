// Stand-in for the modified ExoPlayer 1.x (obfuscated): SmoothStreaming chunk source.
package com.google.android.exoplayer.h;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.b.ChunkSource;
import com.google.android.exoplayer.b.v;
import com.google.android.exoplayer.j.p;
import com.google.android.exoplayer.k.k;

import java.util.Collections;

/**
 * prepare and seekToUs do nothing and no fragment is ever loaded, unlike ExoPlayer's
 * SmoothStreaming chunk source, which loads media fragments.
 */
public final class b implements ChunkSource {
    private final long durationUs;
    private final MediaFormat[] tracks;

    public b(k manifestFetcher, a selector, p dataSource, v evaluator, long liveEdgeLatencyMs) {
        d manifest = (d) manifestFetcher.getManifest();
        durationUs = manifest.durationUs;
        tracks = com.google.android.exoplayer.c.h.tracks(manifest.streams.getOrDefault(selector.type, Collections.emptyList()),
                selector.filterProtectedHd && manifest.e != null);
    }

    @Override
    public void prepare() {
    }

    @Override
    public int getTrackCount() {
        return tracks.length;
    }

    @Override
    public MediaFormat getFormat(int track) {
        return tracks[track];
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public void seekToUs(long positionUs) {
    }

    @Override
    public byte[] readText(int track) {
        return null;
    }
}
