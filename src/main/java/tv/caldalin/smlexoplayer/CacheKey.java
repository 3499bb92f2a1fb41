/*
 * Value key pairing an asset id with a key id: two keys are equal when both ids match, nulls
 * included, and their hashes match, so the key works in a map.
 */
package tv.caldalin.smlexoplayer;

import java.util.Objects;

final class CacheKey {

    private final String assetId;
    private final String keyId;

    CacheKey(String assetId, String keyId) {
        this.assetId = assetId;
        this.keyId = keyId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey)) return false;
        CacheKey other = (CacheKey) o;
        return Objects.equals(assetId, other.assetId) && Objects.equals(keyId, other.keyId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(assetId, keyId);
    }
}
