package cn.alvarel.alvarel2bv3.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory data kept for the signed-in account while the app runs, in two maps: the primary
 * cache and the secondary cache. Both are emptied when the account's cache is cleared
 * (Utils.clearUserCache).
 */
public class DataCache {

    private static DataCache instance;

    private final Map<String, Object> primaryCache = Collections.synchronizedMap(new HashMap<String, Object>());
    private final Map<String, Object> secondaryCache = Collections.synchronizedMap(new HashMap<String, Object>());

    private DataCache() {
    }

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public Map<String, Object> getPrimaryCache() {
        return primaryCache;
    }

    public Map<String, Object> getSecondaryCache() {
        return secondaryCache;
    }
}
