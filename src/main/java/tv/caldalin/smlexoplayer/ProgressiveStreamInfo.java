/*
 * Gives a stream whose positions need no mapping: all three conversions return their input.
 * Statistics only report whether the URI is HTTP or not.
 */
package tv.caldalin.smlexoplayer;

import android.net.Uri;

final class ProgressiveStreamInfo implements StreamInfo {

	final Uri uri;
	final PlayerHost player;
	/**
	 * One object is reused and returned by every getStatistics call.
	 */
	StreamStatistics statistics;


	ProgressiveStreamInfo(PlayerHost playerHost, Uri source) {
		player = playerHost;
		uri = source;
		statistics = new StreamStatistics();
	}

	@Override
	public long toSeekPosition(long position) {
    return position;
  }

	@Override
  public long toDisplayPosition(long position) {
    return position;
  }

	@Override
	public long toPlayerPosition(long position, long deviceClockTime) {
		return position;
	}

	@Override
	public StreamStatistics getStatistics() {
		// The scheme match is case-sensitive; any other scheme, such as file or content, is
		// reported as FILE.
		if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
			statistics.sourceType = StreamStatistics.SOURCE_TYPE_HTTP;
		} else {
			statistics.sourceType = StreamStatistics.SOURCE_TYPE_FILE;
		}
		return statistics;
	}
}
