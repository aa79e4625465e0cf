/*
 * Process-wide byte array cache keyed by string, measured in bytes and capped at 100 MB, with
 * least-recently-used entries evicted first.
 */
package com.dorvador.ofdview.ofdonline;

import android.util.LruCache;

public class LineLurCache {
    private static LineLurCache instance;

    private LruCache<String, byte[]> mMemoryCache;
    LineLurCache(){
        initLruCache();
    }

    /**
     * The instance is created lazily on the first call, and every later call returns that same
     * instance and therefore the same cache.
     */
    public static LineLurCache getInstance() {
        if (instance == null) {
            instance = new LineLurCache();
        }

        return instance;
    }

    public byte[] getValue(String key) {
        return mMemoryCache.get(key);
    }
    public void putValue(String key, byte[] value) {
        mMemoryCache.put(key, value);
    }

    private void initLruCache() {
        // 缓存上限 100MB，按字节数计算
        int maxMemory = 100 * 1024 * 1024;
        int cacheSize = maxMemory;
        mMemoryCache = new LruCache<String, byte[]>(cacheSize) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                // Each entry counts as its array length, so the cap limits total stored bytes
                // rather than the number of entries.
                return value.length ;
            }
        };
    }
}
