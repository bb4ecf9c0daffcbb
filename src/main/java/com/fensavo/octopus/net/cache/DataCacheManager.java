/*
 * Two-level cache of byte arrays keyed by string: an in-memory LruCache in front of files in a
 * "dataCache" directory handled by FileCacheUtil. Reads try memory first and copy file hits into
 * memory, while writes and removals go to both levels. The static initializer builds the memory
 * cache and trims the directory once, when the class loads. The String variants encode and decode
 * UTF-8, print and swallow errors, and return null on failure.
 */
package com.fensavo.octopus.net.cache;

import com.fensavo.octopus.util.CommonUtils;

public class DataCacheManager {
    /**
     * A quarter of the VM's maximum heap, capped at 16777216 (16 MiB); e.g. a 48 MiB heap gives 12
     * MiB.
     */
    public static final long DEFAULT_CACHE_SIZE = Math.min(Runtime.getRuntime().maxMemory() / 4, 16777216);
    private static Cache<String, byte[]> cache = null;
    private static String cacheDir = null;

    static {
        cache = new LruCache<>("dataCache", DEFAULT_CACHE_SIZE, 0L);
        cacheDir = CommonUtils.getFileDir("dataCache");
        // Trimming is skipped when no directory could be obtained.
        if (cacheDir != null) {
            FileCacheUtil.maintainCacheFile(cacheDir);
        }
    }

    public static void clearCache() {
        cache.clear();
    }

    /**
     * A file hit is copied into memory so the next lookup skips the disk; a miss at both levels
     * returns null.
     */
    public static byte[] getData(String key) {
        byte[] data = getDataFromCache(key);
        if (data == null) {
            data = FileCacheUtil.loadDataFromFile(cacheDir, key);
            if (data != null) {
                putData2Cache(key, data);
            }
        }
        return data;
    }

    public static String getData2Str(String key) {
        String result = null;
        try {
            byte[] data = getData(key);
            if (data != null) {
                result = new String(data, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] getDataFromCache(String key) {
        return cache.get(key);
    }

    public static String getDataFromCache2Str(String key) {
        String result = null;
        try {
            byte[] dataFromCache = getDataFromCache(key);
            if (dataFromCache != null) {
                result = new String(dataFromCache, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null value makes getBytes throw; the exception is printed and neither level is touched.
     */
    public static void putData(String key, String value) {
        try {
            putData(key, value.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Memory is updated before the file. saveByte2SDCard catches its own write failures, and its
     * boolean result is ignored here, so the memory entry stays even when the file was not
     * written.
     */
    public static void putData(String key, byte[] data) {
        try {
            putData2Cache(key, data);
            FileCacheUtil.saveByte2SDCard(data, cacheDir, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike putData(String, String), a null value is silently ignored here.
     */
    public static void putData2Cache(String key, String value) {
        if (value != null) {
            try {
                putData2Cache(key, value.getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void putData2Cache(String key, byte[] data) {
        cache.put(key, data);
    }

    /**
     * Removes the memory entry, then deletes the file whose name is derived from the encoded key.
     */
    public static void removeData(String key) {
        removeDataFromCache(key);
        FileCacheUtil.removeFileByFileName(cacheDir, key);
    }

    public static void removeDataFromCache(String key) {
        cache.remove(key);
    }
}
