/*
 * Converts positions between player time and stream time for the video source of a DASH stream. It
 * also fills one StreamStatistics object from the video and audio sources.
 */
package tv.caldalin.smlexoplayer;

final class DashStreamInfo implements StreamInfo {

	final com.google.android.exoplayer.c.h videoSource;
	final com.google.android.exoplayer.c.h audioSource;
	final PlayerHost player;
	final boolean live;
	/**
	 * One instance is mutated and returned on every getStatistics call, so callers share and see
	 * later updates.
	 */
	StreamStatistics statistics;


	DashStreamInfo(PlayerHost playerHost, com.google.android.exoplayer.c.h video, com.google.android.exoplayer.c.h audio, boolean isLive) {
		player = playerHost;
		videoSource = video;
		audioSource = audio;
		live = isLive;
		statistics = new StreamStatistics();
	}

	@Override
	public long toSeekPosition(long val) {
		if (live || videoSource.d()) {
			// For live content the target is the offset plus val, capped at (e()+j())/1000; for
			// example, with offset 10000, val 5000 and a cap of 12000, the result is 12000.
			return Math.min(player.getTimeOffset() + val, (videoSource.e() + videoSource.j()) / 1000);
		}
		else {
			// Otherwise val is taken relative to e()/1000.
			return videoSource.e() / 1000 + val;
		}
	}

	@Override
	public long toPlayerPosition(long val, long def) {
		// val is scaled by 1000 before b() and the result divided by 1000, so rtm is in the same
		// unit as val.
		final long rtm = videoSource.b(val * 1000) / 1000;
		// Falls back when the two values are more than 3600000 apart; the offset is subtracted
		// only when d() is true.
		if (Math.abs(def - rtm) > 3600000) return def - (videoSource.d() ? player.getTimeOffset() : 0);
		//the calculated time is far off -> fall back to the given value
		return rtm - (videoSource.d() ? player.getTimeOffset() : 0);
	}

	@Override
	public StreamStatistics getStatistics() {
		statistics.sourceType = videoSource.d() ? StreamStatistics.SOURCE_TYPE_DASH_LIVE : StreamStatistics.SOURCE_TYPE_DASH;
		statistics.availableBitrates = videoSource.f();
		statistics.downloadingBitrate = videoSource.g();
		statistics.playingBitrate = videoSource.h();
		// Reports the smaller of the video and audio buffers, so the track that lags sets the
		// value.
		statistics.bufferDuration = Math.min(videoSource.i(), audioSource.i());
		return statistics;
	}

  @Override
  public long toDisplayPosition(long timeMs) {
    // Display positions need no conversion for this stream type.
    return timeMs;
  }
}
