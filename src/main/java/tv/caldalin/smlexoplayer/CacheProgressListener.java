/*
 * Relays load progress for one cache key to a CacheStore, refreshing that key's estimate and
 * access time, then passes the event on to the store's listener if one is set.
 */
package tv.caldalin.smlexoplayer;

class CacheProgressListener implements com.google.android.exoplayer.j.f {

    final CacheStore cache;
    private final String key;

    CacheProgressListener(CacheStore store, String key) {
        cache = store;
        this.key = key;
    }

    @Override
    public void c(int progress, long loadedBytes, long loadDuration) {
        // A duration of -1 skips the estimate and timestamp update, but the event is still
        // forwarded below.
        if (loadDuration != -1) {
            cache.updateEstimate(key, loadDuration);
            cache.accessTimes.put(key, System.currentTimeMillis());
        }
        if (cache.listener!=null) {
            cache.listener.c(progress, loadedBytes, loadDuration);
        }
    }
};
