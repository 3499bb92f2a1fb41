/*
 * Maps positions between the player, seek and display forms and exposes the stream's statistics.
 */
package tv.caldalin.smlexoplayer;

interface StreamInfo {
    long toSeekPosition(long positionMs);
    long toPlayerPosition(long positionMs, long defaultMs);
    long toDisplayPosition(long positionMs);
    StreamStatistics getStatistics();
}
