/*
 * Adapts SessionLoader to the SourceLoader contract. It keeps the stream and DRM settings, load
 * starts a new SessionLoader for the given player, and release marks that loader released and
 * drops it.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;

import java.util.Map;

class SessionSource implements SourceLoader {

	private final Context context;
	private final String userAgent;
	private final String manifestUrl;
	private final long minBufferMs;
	private final long maxBufferMs;
	private final Map headers;
	private final com.google.android.exoplayer.d.g drmCallback;
	/**
	 * Non-null only between load and release.
	 */
	private SessionLoader loader;


	SessionSource(Context context, String userAgent, String url, long minBufferMs, long maxBufferMs, Map headers, com.google.android.exoplayer.d.g drmCallback) {
		this.context = context;
		this.userAgent = userAgent;
		manifestUrl = url;
		this.minBufferMs = minBufferMs;
		this.maxBufferMs = maxBufferMs;
		this.headers = headers;
		this.drmCallback = drmCallback;
	}

	@Override
	public void release() {
		// Releasing twice, or before load, does nothing.
		if (loader != null) {
			loader.release();
			loader = null;
		}
	}

	@Override
	public void load(PlayerHost player) {
		loader = new SessionLoader(context, userAgent, manifestUrl, minBufferMs, maxBufferMs, headers, drmCallback, player);
		loader.load();
	}
}
