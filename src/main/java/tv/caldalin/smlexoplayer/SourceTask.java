/*
 * Builds HLS playback for one URL in two steps. start() gets the URL's bandwidth meter from the
 * player's meter store. It then creates a com.google.android.exoplayer.k.k from the URL, a j.p
 * over that meter and the headers, and an HlsPlaylistParser, and passes the main handler's looper
 * and this task to its a(...). a(Object) takes the HlsPlaylist, builds chunk source, sample source
 * and renderers, and hands them to the PlayerHost; a(IOException) reports onBuildError instead.
 * cancel() only sets a flag, and both callbacks check it first.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.ao;
import com.google.android.exoplayer.be;
import com.google.android.exoplayer.f_2;
import com.google.android.exoplayer.f.HlsChunkSource;
import com.google.android.exoplayer.f.HlsPlaylist;
import com.google.android.exoplayer.f.HlsPlaylistParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class SourceTask implements com.google.android.exoplayer.k.p {

	private final Context context;
	private final String userAgent;
	private final String url;
	private final Map headers = new HashMap();
	private final com.google.android.exoplayer.f.p urlProvider;
	private final PlayerHost player;
	/**
	 * Set in start() and read in a(Object), so start() has to run before that callback; the
	 * playlist request and the chunk requests share this one meter.
	 */
	private com.google.android.exoplayer.j.m bandwidthMeter;
	private boolean canceled;


	SourceTask(Context context, String userAgent, String url, long minBufferMs, long maxBufferMs, Map headers, Map extraHeaders, com.google.android.exoplayer.f.p urlProvider, int renderMode, PlayerHost player) {
		this.context = context;
		this.userAgent = userAgent;
		this.url = url;
		this.urlProvider = urlProvider;
		this.player = player;
		// Headers go in first and extraHeaders second, so on a duplicate key such as "X-A" the
		// extraHeaders value wins.
		if (headers != null) {
			this.headers.putAll(headers);
		}
		if (extraHeaders != null) {
			this.headers.putAll(extraHeaders);
		}
	}

	void start() {
		bandwidthMeter = player.getMeterStore().forUrl(url);
		new com.google.android.exoplayer.k.k(url, new com.google.android.exoplayer.j.p(context, bandwidthMeter, userAgent, headers), new HlsPlaylistParser())
				.a(player.getMainHandler().getLooper(), this);
	}

	void cancel() {
		canceled = true;
	}

	@Override
	public void a(Object playlist) {
		if (canceled) {
			return;
		}
		Handler mainHandler = player.getMainHandler();
		// Chunks are requested through a new j.p with the same context, meter, user agent and
		// headers as the playlist, plus the player's key provider and the URL provider.
		HlsChunkSource chunkSource = new HlsChunkSource(new com.google.android.exoplayer.j.p(context, bandwidthMeter, userAgent, headers), url,
				(HlsPlaylist) playlist, player.getKeyProvider(), urlProvider);
		com.google.android.exoplayer.b.g sampleSource = new com.google.android.exoplayer.b.g(chunkSource,
				new f_2(new com.google.android.exoplayer.j.l(65536)), 16777216, mainHandler, player, 0);

		// Four slots, but only 0 to 2 are filled; slot 3 reaches onRenderers as null.
		be[] renderers = new be[4];
		renderers[0] = new ao(context, sampleSource, com.google.android.exoplayer.z.a, 1, 5000L, mainHandler, player, 50);
		renderers[1] = new com.google.android.exoplayer.u(sampleSource, com.google.android.exoplayer.z.a, null, true, mainHandler, player,
				player.getAudioCapabilities(), 3);
		renderers[2] = new com.google.android.exoplayer.i.h(sampleSource, player, mainHandler.getLooper());
		player.onRenderers(renderers, bandwidthMeter);
	}

	@Override
	public void a(IOException e) {
		// An error that arrives after cancel() is dropped, just as a late playlist is.
		if (!canceled) {
			player.onBuildError(e);
		}
	}
}
