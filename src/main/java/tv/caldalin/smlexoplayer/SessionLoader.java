/*
 * Loads a manifest through manifestSource and, when it reports success in a(), builds video, audio
 * and text sample sources and renderers from it. When manifestSource.d() is true, it first creates
 * two DRM sessions. The renderers go to the player with a DashStreamInfo. b() also creates the DRM
 * sessions and says whether HD content must be filtered. release only sets a flag, so callbacks
 * that arrive afterwards do nothing.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.ao;
import com.google.android.exoplayer.be;
import com.google.android.exoplayer.f_2;

import java.util.Map;

final class SessionLoader implements com.google.android.exoplayer.c.n {

	private final Context context;
	private final String userAgent;
	private final PlayerHost player;
	private final Map headers;
	private final com.google.android.exoplayer.d.g drmCallback;

	private final com.google.android.exoplayer.j.m bandwidthMeter;
	private com.google.android.exoplayer.d.h videoDrmSession;
	private com.google.android.exoplayer.d.h audioDrmSession;
	private final com.google.android.exoplayer.c.i manifestSource;
	/**
	 * Holds the failure from the last createDrmSessions call, so a later build can report it
	 * without retrying.
	 */
	private Exception error;
	/**
	 * Once set, both manifest callbacks return without touching the player.
	 */
	private boolean released;


	SessionLoader(Context context, String userAgent, String url, long minBuffer, long maxBuffer, Map headers, com.google.android.exoplayer.d.g drmCallback, PlayerHost player) {
		this.context = context;
		this.userAgent = userAgent;
		this.headers = headers;
		this.drmCallback = drmCallback;
		this.player = player;

		// Taken from the player's per-URL store, so the same meter also goes to the manifest
		// source and to onRenderersWithInfo.
		bandwidthMeter = player.getMeterStore().forUrl(url);
		// minBuffer is multiplied by 1000 here while maxBuffer is passed as given.
		manifestSource = new com.google.android.exoplayer.c.i(new com.google.android.exoplayer.j.p(context, userAgent, headers), url, minBuffer * 1000, maxBuffer, bandwidthMeter, player.getMainHandler(), player);
	}

	private static int getSecurityLevel(com.google.android.exoplayer.d.h drmSession) {
		// "L1" maps to 1, "L3" to 3, and any other value to -1.
		String pro = drmSession.a("securityLevel");
		if (pro.equals("L1")) {
			return 1;
		}
		return pro.equals("L3") ? 3 : -1;
	}

	private void buildRenderers() {
		Handler mainHandler = player.getMainHandler();
		// One load control is shared by the video, audio and text sample sources.
		f_2 loadControl = new f_2(new com.google.android.exoplayer.j.l(65536));
		// Sessions already created, for example by an earlier b() call, are reused.
		if (manifestSource.d() && (videoDrmSession == null || audioDrmSession == null)) {
			// A stored failure from an earlier attempt is reported right away instead of trying
			// again.
			if (error != null) {
				player.onBuildError(error);
				return;
			} else {
				// On failure createDrmSessions has already stored the error, so it is passed to
				// the player.
				if (createDrmSessions() == false) {
					player.onBuildError(error);
					return;
				}
			}
		}

		// video source
		com.google.android.exoplayer.c.m videoSource = manifestSource.a();

		com.google.android.exoplayer.b.g videoSampleSource = new com.google.android.exoplayer.b.g(
					videoSource,
					loadControl,
					13107200,
					mainHandler,
					player,
					0);
		ao videoRenderer = new ao(
					context,
					videoSampleSource,
					com.google.android.exoplayer.z.a,
					1,
					5000L,
					videoDrmSession,
					true,
					mainHandler,
					player,
					50);

		// audio source
		com.google.android.exoplayer.c.m audioSource = manifestSource.b();
		com.google.android.exoplayer.b.g audioSampleSource = new com.google.android.exoplayer.b.g(
					audioSource,
					loadControl,
					3538944,
					mainHandler,
					player,
					1);
		com.google.android.exoplayer.u audioRenderer = new com.google.android.exoplayer.u(
					audioSampleSource,
					com.google.android.exoplayer.z.a,
					audioDrmSession,
					true,
					mainHandler,
					player,
					player.getAudioCapabilities(),
					3);

		// text source
		com.google.android.exoplayer.c.m textSource = manifestSource.c();
		com.google.android.exoplayer.b.g textSampleSource = new com.google.android.exoplayer.b.g(
					textSource,
					loadControl,
					131072,
					mainHandler,
					player,
					2);
		com.google.android.exoplayer.i.h textRenderer = new com.google.android.exoplayer.i.h(
					textSampleSource,
					player,
					mainHandler.getLooper());

		be[] renderers = new be[4];
		renderers[0] = videoRenderer;
		renderers[1] = audioRenderer;
		renderers[2] = textRenderer;

		// The video and audio sources are cast for the stream info, so manifestSource must return
		// that type; g() supplies the live flag.
		StreamInfo streamInfo = new DashStreamInfo(player, (com.google.android.exoplayer.c.h)videoSource, (com.google.android.exoplayer.c.h)audioSource, manifestSource.g());

		player.onRenderersWithInfo(renderers, bandwidthMeter, streamInfo);
	}

	private boolean createDrmSessions() {
		// When al.a is below 18, no sessions are made and error is set instead.
		if (com.google.android.exoplayer.k.al.a < 18) {
			error = new com.google.android.exoplayer.d.r(1);
		} else {
			try {
				// Video and audio get separate sessions built with identical arguments.
				videoDrmSession = com.google.android.exoplayer.d.h.a(player.getPlaybackLooper(), drmCallback, null, player.getMainHandler(), player);
				audioDrmSession = com.google.android.exoplayer.d.h.a(player.getPlaybackLooper(), drmCallback, null, player.getMainHandler(), player);
				// Returns true only when both sessions were created; a failure of the second
				// leaves the first assigned.
				return true;
			} catch (com.google.android.exoplayer.d.r e) {
				error = e;
			}
		}
		return false;
	}

	@Override
	public void a() {
		// Ignores a manifest that arrives after release.
		if (released) {
			return;
		}
		buildRenderers();
	}

	@Override
	public void a(Exception exception) {
		if (released) {
			return;
		}
		player.onBuildError(exception);
	}

	// true when HD content has to be filtered because the device is not L1
	@Override
	public boolean b() {
		// Each call creates new sessions, replacing any held ones; on failure the error stays
		// stored for buildRenderers.
		if (createDrmSessions() == false) {
			return false;
		}
		if (drmCallback != null && drmCallback instanceof ContentFilter && ((ContentFilter)drmCallback).isHdContentFiltered()) {
			// With HD filtering on, anything but level 1 is filtered; for example, "L3" gives 3,
			// so the result is true.
			return getSecurityLevel(videoDrmSession) != 1;
		}
		return false;
	}

	void load() {
		// Starts the manifest request with this object as callback, so a() or a(Exception) follows
		// on the main looper.
		manifestSource.a(context, player.getMainHandler().getLooper(), userAgent, headers, this);
	}

	void release() {
		// Only a flag is set; a request already running still completes, but its result is
		// dropped.
		released = true;
	}
}
