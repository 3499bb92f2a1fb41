// Stand-in for the modified ExoPlayer 1.x (obfuscated): sample source the renderers read.
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {
    boolean prepare(long positionUs) throws IOException;
    int getTrackCount();
    MediaFormat getFormat(int track);
    long getDurationUs();
    long getBufferedPositionUs();
    void seekToUs(long positionUs);
    byte[] readText(int track) throws IOException;
    void release();
}
