/*
 * Holds the settings for a SourceTask; load creates one bound to the given player and starts it,
 * and release cancels and drops it.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;

import java.util.Map;

class HlsSourceLoader implements SourceLoader {

	private final Context context;
	private final String userAgent;
	private final long minBufferMs;
	private final long maxBufferMs;
	private final String manifestUrl;
	private final Map headers;
	private final Map extraHeaders;
	private final com.google.android.exoplayer.f.p urlProvider;
	private final int renderMode;
	/**
	 * Set by load and cleared by release; only the latest task is referenced.
	 */
	private SourceTask sourceTask;


	HlsSourceLoader(Context context, String userAgent, String url, long minBufferMs, long maxBufferMs, Map headers, Map extraHeaders, com.google.android.exoplayer.f.p urlProvider, int renderMode) {
		this.context = context;
		this.userAgent = userAgent;
		manifestUrl = url;
		this.minBufferMs = minBufferMs;
		this.maxBufferMs = maxBufferMs;
		this.headers = headers;
		this.extraHeaders = extraHeaders;
		this.urlProvider = urlProvider;

		// rendererType
		switch (renderMode) {
			case 1:
				this.renderMode = 3;
				break;
			default:
				this.renderMode = 1;
				break;
		}
	}

	@Override
	public void release() {
		// Does nothing before load or after an earlier release, because the field is null then.
		if (sourceTask != null) {
			sourceTask.cancel();
			sourceTask = null;
		}
	}

	@Override
	public void load(PlayerHost player) {
		sourceTask = new SourceTask(context, userAgent, manifestUrl, minBufferMs, maxBufferMs, headers, extraHeaders, urlProvider, renderMode, player);
		sourceTask.start();
	}
}
