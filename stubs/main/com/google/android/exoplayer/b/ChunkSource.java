// Stand-in for the modified ExoPlayer 1.x: ChunkSource (the formats of a manifest, playlist or stream).
package com.google.android.exoplayer.b;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;

public interface ChunkSource {
    void prepare() throws IOException;

    int getTrackCount();

    MediaFormat getFormat(int track);

    long getDurationUs();

    void seekToUs(long positionUs);

    byte[] readText(int track) throws IOException;
}
