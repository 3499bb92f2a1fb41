/*
 * Builds the renderers for a single-URI source. One sample source created from the URI feeds the
 * video, audio and text renderers. Their array and a ProgressiveStreamInfo are handed to the
 * player in one call. Nothing is held between calls, so release has nothing to free.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.ao;
import com.google.android.exoplayer.be;

import java.util.Map;

class ProgressiveSourceLoader implements SourceLoader {

	private final Context context;
	private final String userAgent;
	private final Uri uri;
	private final Map headers;
	/**
	 * Applied only when positive; 0 or a negative value leaves the player's start position
	 * untouched.
	 */
	private final long startPositionMs;


	ProgressiveSourceLoader(Context context, String userAgent, Uri uri, long startPositionMs, Map headers) {
		this.context = context;
		this.userAgent = userAgent;
		this.uri = uri;
		this.startPositionMs = startPositionMs;
		this.headers = headers;
	}

	@Override
	public void release() {
	}

	@Override
	public void load(PlayerHost player) {
		if (startPositionMs > 0) {
			player.setStartPosition(startPositionMs);
		}

		com.google.android.exoplayer.j.l allocator = new com.google.android.exoplayer.j.l(65536);
		Handler mainHandler = player.getMainHandler();
		// The meter comes from the player's store keyed by this URI, so the same meter also goes
		// to the data source and to onRenderersWithInfo.
		com.google.android.exoplayer.j.m bandwidthMeter = player.getMeterStore().forUri(uri);
		com.google.android.exoplayer.j.p extractorDataSource = new com.google.android.exoplayer.j.p(context, bandwidthMeter, userAgent, headers);
		// This single sample source is shared by all three renderers below, so they read one
		// stream.
		com.google.android.exoplayer.e.h sampleSource = new com.google.android.exoplayer.e.h(
					uri,
					extractorDataSource,
					allocator,
					16777216,
					mainHandler,
					player,
					0);

		ao videoRenderer = new ao(
					context,
					sampleSource,
					com.google.android.exoplayer.z.a,
					1,
					5000L,
					mainHandler,
					player,
					50);

		com.google.android.exoplayer.u audioRenderer = new com.google.android.exoplayer.u(
					sampleSource,
					com.google.android.exoplayer.z.a,
					null,
					true,
					mainHandler,
					player,
					player.getAudioCapabilities(),
					3);

		com.google.android.exoplayer.i.h textRenderer = new com.google.android.exoplayer.i.h(
					sampleSource,
					player,
					mainHandler.getLooper());

		// Four slots are allocated, but only indices 0 to 2 are filled; index 3 stays null.
		be[] renderers = new be[4];
		renderers[0] = videoRenderer;
		renderers[1] = audioRenderer;
		renderers[2] = textRenderer;

		// The player receives the renderers together with the meter and a stream info built for
		// this URI.
		player.onRenderersWithInfo(renderers, bandwidthMeter, new ProgressiveStreamInfo(player, uri));
	}
}
