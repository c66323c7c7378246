/*
 * A process-wide singleton holding two maps of ParamMap by key. Every accessor is synchronized on
 * the instance, so calls from different threads do not touch the HashMaps at the same time.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters waiting for a screen, keyed by the receiving class name: the first cache holds what
 * is handed to the screen when it shows, the secondary cache what goes back to its ParamCallback.
 */
public class ParamCache {
    private static final ParamCache INSTANCE = new ParamCache();

    private final Map<String, ParamMap> cache = new HashMap<>();
    private final Map<String, ParamMap> secondaryCache = new HashMap<>();

    public static ParamCache getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for an unknown key; reading leaves the entry in place until removeFromCache.
     */
    public synchronized ParamMap getFromCache(String key) {
        return cache.get(key);
    }

    public synchronized ParamMap getFromSecondaryCache(String key) {
        return secondaryCache.get(key);
    }

    public synchronized void removeFromCache(String key) {
        cache.remove(key);
    }
}
