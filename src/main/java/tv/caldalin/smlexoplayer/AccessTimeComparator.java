/*
 * Orders cache keys by the last access time stored in the shared accessTimes map of a CacheStore,
 * so an ascending sort puts the least recently used keys first.
 */
package tv.caldalin.smlexoplayer;

import java.util.Comparator;

class AccessTimeComparator implements Comparator {

    final CacheStore cache;

    AccessTimeComparator(CacheStore store) {
        cache = store;
    }

    public int compareAccessTime(String key1, String key2) {
        Long a1 = (Long) cache.accessTimes.get(key1);
        Long a2 = (Long) cache.accessTimes.get(key2);
        // A key with no recorded time sorts before any timed key, and two untimed keys compare
        // equal; for example, null against 5 gives -1.
        return a1 == null && a2 == null ? 0 : (a1 == null ? -1 : (a2 == null ? 1 : a1.compareTo(a2)));
    }

    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so both arguments must be String keys or the cast throws
        // ClassCastException.
        return compareAccessTime((String)o1, (String)o2);
    }
}
