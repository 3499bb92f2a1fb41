/*
 * Callback contract for source loading: the start, completion and error of each load, bandwidth
 * samples with a bitrate estimate, and changes to the available time range, most of them keyed by
 * a source id.
 */
package tv.caldalin.smlexoplayer;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

public interface SourceEventListener {
    void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs);
    void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs,
                         long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);
    void onLoadError(int sourceId, IOException e);
    void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
    void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
}
