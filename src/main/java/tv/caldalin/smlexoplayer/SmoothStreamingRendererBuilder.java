/*
 * Builds the video, audio and text renderers after a manifest is fetched. load starts the fetch;
 * the manifest or an IOException arrives through the a(...) callbacks, which return early once
 * cancel has been called. A DRM session is created only when manifest.e is set. Each track gets
 * its own data source, while all share one bandwidth meter and one load control, and the renderers
 * go to player.onRenderers.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.ao;
import com.google.android.exoplayer.be;
import com.google.android.exoplayer.f_2;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

// SmoothStreaming
final class SmoothStreamingRendererBuilder implements com.google.android.exoplayer.k.p {

    private final Context context;
    private final String userAgent;
    /**
     * Used both to fetch the manifest and by every chunk source, which takes it as its first
     * argument.
     */
    private final com.google.android.exoplayer.k.k manifestFetcher;
    private final com.google.android.exoplayer.d.g drmCallback;
    private final PlayerHost player;
    private final Map headers;

    private final com.google.android.exoplayer.j.m bandwidthMeter;

    /**
     * Set by cancel and checked at the start of each callback.
     */
    private boolean canceled;

    SmoothStreamingRendererBuilder(Context context, String userAgent, String url, Map headers, com.google.android.exoplayer.d.g drmCallback,
                        PlayerHost player) {
        this.context = context;
        this.userAgent = userAgent;
        this.headers = headers;
        this.drmCallback = drmCallback;
        this.player = player;

        com.google.android.exoplayer.h.h manifestParser = new com.google.android.exoplayer.h.h();
        // Caller headers are added one by one to the manifest request; per-track data sources
        // receive the same map.
        com.google.android.exoplayer.j.o httpDataSource = new com.google.android.exoplayer.j.o(userAgent, null);
        if (headers != null) {
            for (Map.Entry<String, String> entry: ((Set<Map.Entry<String, String>>)headers.entrySet())) {
                httpDataSource.a(entry.getKey(), entry.getValue());
            }
        }
        // Taken from the player's per-URL store and shared by all three data sources.
        bandwidthMeter = player.getMeterStore().forUrl(url);
        manifestFetcher = new com.google.android.exoplayer.k.k(url, httpDataSource, manifestParser);
    }

    /**
     * The result arrives on the main looper through a(Object) or a(IOException).
     */
    void load() {
        // Load the manifest.
        manifestFetcher.a(player.getMainHandler().getLooper(), this);
    }

    public void a(com.google.android.exoplayer.h.d manifest) {
        // A cancelled build neither creates renderers nor reports errors.
        if (canceled) {
            return;
        }
        Handler mainHandler = player.getMainHandler();
        // One load control is shared by the three sample sources.
        f_2 loadControl = new f_2(new com.google.android.exoplayer.j.l(65536));

        // Video renderer.
        com.google.android.exoplayer.d.h drmSessionManager = null;
        // When manifest.e is null, drmSessionManager stays null and the renderers get no DRM
        // session.
        if (manifest.e != null) {
            // When al.a is below 18 and DRM is needed, the build stops with an error and no
            // renderers.
            if (com.google.android.exoplayer.k.al.a < 18) {
                player.onBuildError(new com.google.android.exoplayer.d.r(1));
                return;
            }
            try {
                // A constructor failure is reported through onBuildError, and nothing is built.
                drmSessionManager = new com.google.android.exoplayer.d.h(manifest.e.a, player.getPlaybackLooper(),
                        drmCallback, null, player.getMainHandler(), player);
            } catch (com.google.android.exoplayer.d.r e) {
                player.onBuildError(e);
                return;
            }
        }

        // Each track has its own data source, and all of them share one bandwidth meter.
        com.google.android.exoplayer.j.p videoDataSource = new com.google.android.exoplayer.j.p(context, bandwidthMeter, userAgent, headers);
        // Only the video chunk source gets an object built from bandwidthMeter in the fourth
        // position; audio and text pass null there.
        com.google.android.exoplayer.h.b videoChunkSource = new com.google.android.exoplayer.h.b(manifestFetcher,
                com.google.android.exoplayer.h.a.a(context, true, false), videoDataSource,
                new com.google.android.exoplayer.b.v(bandwidthMeter), 30000L);
        com.google.android.exoplayer.b.g videoSampleSource = new com.google.android.exoplayer.b.g(videoChunkSource, loadControl,
                13107200, mainHandler, player, 0);
        // Video and audio use the same drmSessionManager.
        ao videoRenderer = new ao(context, videoSampleSource, com.google.android.exoplayer.z.a, 1, 5000L,
                drmSessionManager, true, mainHandler, player, 50);

        // Audio renderer.
        com.google.android.exoplayer.j.p audioDataSource = new com.google.android.exoplayer.j.p(context, bandwidthMeter, userAgent, headers);
        com.google.android.exoplayer.h.b audioChunkSource = new com.google.android.exoplayer.h.b(manifestFetcher,
                com.google.android.exoplayer.h.a.a(), audioDataSource, null, 30000L);
        com.google.android.exoplayer.b.g audioSampleSource = new com.google.android.exoplayer.b.g(audioChunkSource, loadControl,
                3538944, mainHandler, player, 1);
        // Gets the same DRM session as the video renderer, or null when the manifest carries no
        // DRM data.
        com.google.android.exoplayer.u audioRenderer = new com.google.android.exoplayer.u(audioSampleSource, com.google.android.exoplayer.z.a,
                drmSessionManager, true, mainHandler, player, player.getAudioCapabilities(), 3);

        // Text renderer.
        com.google.android.exoplayer.j.p textDataSource = new com.google.android.exoplayer.j.p(context, bandwidthMeter, userAgent, headers);
        com.google.android.exoplayer.h.b textChunkSource = new com.google.android.exoplayer.h.b(manifestFetcher,
                com.google.android.exoplayer.h.a.b(), textDataSource, null, 30000L);
        com.google.android.exoplayer.b.g textSampleSource = new com.google.android.exoplayer.b.g(textChunkSource, loadControl,
                131072, mainHandler, player, 2);
        com.google.android.exoplayer.i.h textRenderer = new com.google.android.exoplayer.i.h(textSampleSource, player,
                mainHandler.getLooper());

        // Hand the renderers to the player.
        be[] renderers = new be[4];
        // Index 3 of the four-slot array stays null.
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textRenderer;
        // Unlike the other builders, this passes no stream info.
        player.onRenderers(renderers, bandwidthMeter);
    }

    @Override
    public void a(IOException e) {
        // Errors after cancel are dropped.
        if (canceled) {
            return;
        }
        player.onBuildError(e);
    }

    @Override
    public void a(Object manifest) {
        // The fetched object must be the type of manifest this builder expects, or the cast throws
        // ClassCastException.
        a((com.google.android.exoplayer.h.d) manifest);
    }

    void cancel() {
        // Only the flag is set; a fetch already running still finishes, and its result is ignored.
        canceled = true;
    }

}
