/*
 * Keeps estimates for at most eight hosts. It builds j.m objects seeded with the estimate for a
 * URL's host, or -1 if there is none, along with a main-looper Handler and a CacheProgressListener
 * for that host.
 */
package tv.caldalin.smlexoplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CacheStore {

    private static final int MAX_HOSTS = 8;

    final Map<String, Long> accessTimes = new HashMap<String, Long>();
    // access order: hosts with the same access time leave least recently used first
    private final Map<String, Long> estimates = new LinkedHashMap<String, Long>(16, 0.75f, true);
    com.google.android.exoplayer.j.f listener;

    com.google.android.exoplayer.j.m forUrl(String url) {
        return forUri(Uri.parse(url));
    }

    com.google.android.exoplayer.j.m forUri(Uri uri) {
        String host = uri.getHost();
        // Because this map is access-ordered, the get also marks the host as most recently used.
        Long estimate = estimates.get(host);
        return new com.google.android.exoplayer.j.m(new Handler(Looper.getMainLooper()),
                new CacheProgressListener(this, host), estimate == null ? -1 : estimate);
    }

    void updateEstimate(String key, long estimate) {
        estimates.put(key, estimate);
        // Over the cap, the host just updated is excluded and one other host is evicted together
        // with its access time, so a ninth host evicts one of the first eight.
        if (estimates.size() > MAX_HOSTS) {
            List<String> others = new ArrayList<String>(estimates.keySet());
            others.remove(key);
            String oldest = Collections.min(others, new AccessTimeComparator(this));
            estimates.remove(oldest);
            accessTimes.remove(oldest);
        }
    }
}
