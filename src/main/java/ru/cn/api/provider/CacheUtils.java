/*
 * Records when each named cache was last refreshed and reports whether that stamp is older than
 * the name's fixed lifetime. Callers stamp with updateCacheExpireTime, test with isCacheExpire,
 * and drop the stamp with deleteCacheExpireTime to force the next check to report expiry.
 */
package ru.cn.api.provider;

import java.util.HashMap;
import java.util.Map;

import ru.cn.utils.Utils;

final class CacheUtils {

    /**
     * Lifetimes are static and shared by every instance, while refresh stamps belong to each
     * instance.
     */
    private static Map<CacheName, Long> cacheLiveTimeMap = new HashMap<CacheName, Long>();
    private Map<CacheName, Long> cacheMap = new HashMap<CacheName, Long>();

    private final static Long  MILLISECONDS_IN_HOUR = 3600000L;

    static {
        cacheLiveTimeMap.put(CacheName.channels, 4 * MILLISECONDS_IN_HOUR);
        cacheLiveTimeMap.put(CacheName.user_data, 4 * MILLISECONDS_IN_HOUR);
    }

    void deleteCacheExpireTime(CacheName key) {
        cacheMap.remove(key);
    }

    boolean isCacheExpire(CacheName key) {
        Long nowDate = System.currentTimeMillis();
        Long cacheTime = cacheMap.get(key);
        // A key with no stamp counts as expired; a stamp T stays fresh through T + 14,400,000 ms
        // and expires one millisecond later.
        return cacheTime == null || nowDate.compareTo(cacheTime + cacheLiveTimeMap.get(key)) > 0;
    }

    void updateCacheExpireTime(CacheName key) {
        Long date = Utils.getCalendar().getTimeInMillis();
        cacheMap.put(key, date);
    }

    enum CacheName {
        user_data,
        channels
    }
}
