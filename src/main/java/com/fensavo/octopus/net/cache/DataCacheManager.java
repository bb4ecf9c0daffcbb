package com.fensavo.octopus.net.cache;

import com.fensavo.octopus.util.CommonUtils;

public class DataCacheManager {
    /**
     * The memory budget is a quarter of the max heap, capped at 16777216 bytes (16 MiB). For
     * example, a 48 MiB heap gives 12 MiB.
     */
    public static final long DEFAULT_CACHE_SIZE = Math.min(Runtime.getRuntime().maxMemory() / 4, 16777216);
    private static Cache<String, byte[]> cache = null;
    private static String cacheDir = null;

    static {
        cache = new LruCache<>("dataCache", DEFAULT_CACHE_SIZE, 0L);
        // cacheDir may be null, so disk trimming only runs when a directory exists. This happens
        // once, on first use of the class.
        cacheDir = CommonUtils.getFileDir("dataCache");
        if (cacheDir != null) {
            FileCacheUtil.maintainCacheFile(cacheDir);
        }
    }

    public static void clearCache() {
        cache.clear();
    }

    /**
     * Checks memory first, then the file. A file hit is copied into memory so later reads skip the
     * disk.
     */
    public static byte[] getData(String str) {
        byte[] data = getDataFromCache(str);
        if (data == null) {
            data = FileCacheUtil.loadDataFromFile(cacheDir, str);
            if (data != null) {
                putData2Cache(str, data);
            }
        }
        return data;
    }

    /**
     * Returns null when no data exists or decoding fails.
     */
    public static String getData2Str(String str) {
        String str2 = null;
        try {
            byte[] data = getData(str);
            if (data != null) {
                str2 = new String(data, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str2;
    }

    public static byte[] getDataFromCache(String str) {
        return cache.get(str);
    }

    public static String getDataFromCache2Str(String str) {
        String str2 = null;
        try {
            byte[] dataFromCache = getDataFromCache(str);
            if (dataFromCache != null) {
                str2 = new String(dataFromCache, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str2;
    }

    public static void putData(String str, String str2) {
        try {
            putData(str, str2.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Memory is written before disk. A failed disk write is not reported, so the entry may then
     * live only in memory.
     */
    public static void putData(String str, byte[] bArr) {
        try {
            putData2Cache(str, bArr);
            FileCacheUtil.saveByte2SDCard(bArr, cacheDir, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null value is ignored rather than stored.
     */
    public static void putData2Cache(String str, String str2) {
        if (str2 != null) {
            try {
                putData2Cache(str, str2.getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void putData2Cache(String str, byte[] bArr) {
        cache.put(str, bArr);
    }

    /**
     * Removes the key from both memory and disk, so a later getData cannot reload it from the
     * file.
     */
    public static void removeData(String str) {
        removeDataFromCache(str);
        FileCacheUtil.removeFileByFileName(cacheDir, str);
    }

    public static void removeDataFromCache(String str) {
        cache.remove(str);
    }
}
