// Stand-in for the modified ExoPlayer 1.x (obfuscated): load events of the sample sources.
package com.google.android.exoplayer;

import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

public interface SampleSourceListener {
    void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs);
    void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);
    void onLoadError(int sourceId, IOException e);
    void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
}
