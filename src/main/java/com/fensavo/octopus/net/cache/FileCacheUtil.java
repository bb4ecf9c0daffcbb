/*
 * Stores cache entries as files. Each key maps to a file in the given directory, named by
 * StringEncoder.encode of the key, or by the raw key if encoding throws. Every operation first
 * checks CommonUtils.isSDCardEnable and does nothing when storage is unavailable. Read, write and
 * delete failures are swallowed. The exception is an OutOfMemoryError while loading, which clears
 * DataCacheManager's memory cache. maintainCacheFile limits the directory by file count and age.
 */
package com.fensavo.octopus.net.cache;

import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.StringEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class FileCacheUtil {
    /**
     * Orders files oldest first by last-modified time. It returns the sign of the difference
     * instead of casting the long difference to int, which could overflow.
     */
    private static class LastModifiedComparator implements Comparator<File> {
        LastModifiedComparator() {
        }

        public boolean equals(Object obj) {
            return true;
        }

        public int compare(File file, File file2) {
            long diff = file.lastModified() - file2.lastModified();
            if (diff > 0) {
                return 1;
            }
            return diff == 0 ? 0 : -1;
        }
    }

    /**
     * Load, save and remove all build the file name here, so a given key leads to the same file in
     * each.
     */
    private static final String encodeName(String key) {
        String name;
        try {
            name = StringEncoder.encode(key);
        } catch (Exception e) {
            name = key;
        }
        return name;
    }

    /**
     * Deletes each direct child; non-empty subdirectories stay, since File.delete cannot remove
     * them.
     */
    public static void clearFiles(String dirPath) {
        if (dirPath != null && dirPath.length() != 0 && CommonUtils.isSDCardEnable()) {
            File file = new File(dirPath);
            if (file.exists() && file.isDirectory()) {
                for (File child : file.listFiles()) {
                    child.delete();
                }
            }
        }
    }
    public static byte[] loadDataFromFile(String dirPath, String key){
        byte[] data = null;
        String fileName = encodeName(key);
        // Returns null when storage is unavailable, the file is missing or reading fails. An
        // OutOfMemoryError while reading clears the memory cache to free heap, and null is still
        // returned.
        if (CommonUtils.isSDCardEnable()) {
            try {
                File file = new File(dirPath, fileName);
                if (file.exists()) {
                    data = ByteConverter.convertToBytes(file);
                }
            } catch (OutOfMemoryError e) {
                DataCacheManager.clearCache();
            } catch (Exception e2) {
            }
        }
        return data;
    }

    public static void maintainCacheFile(String dirPath) {
        if (CommonUtils.isSDCardEnable()) {
            try {
                File file = new File(dirPath);
                if (file.exists() && file.isDirectory()) {
                    File[] listFiles = file.listFiles();
                    int i;
                    // Above 50 files, sorting oldest first and deleting the first length minus 50
                    // entries leaves the 50 newest; e.g. 58 files lose the 8 oldest. The age rule
                    // below is then skipped.
                    if (listFiles.length > 50) {
                        Arrays.sort(listFiles, new LastModifiedComparator());
                        for (i = 0; i < listFiles.length - 50; i++) {
                            listFiles[i].delete();
                        }
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    Arrays.sort(listFiles, new LastModifiedComparator());
                    // With at most 50 files, only the oldest fifth is tested, using integer
                    // division, so fewer than 5 files means none are checked. Each tested file
                    // last modified more than 604800000 ms (seven days) ago is deleted; e.g. with
                    // 40 files the 8 oldest are checked.
                    for (i = 0; i < listFiles.length / 5; i++) {
                        if (currentTimeMillis - listFiles[i].lastModified() > 604800000) {
                            listFiles[i].delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing file or a failed delete is silently ignored.
     */
    public static void removeFileByFileName(String dirPath, String key) {
        String fileName = encodeName(key);
        if (!CommonUtils.isSDCardEnable()) {
            return;
        }
        try {
            File file = new File(dirPath, fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites any existing file for the key and returns true only after the write and close
     * succeed. An I/O failure returns false, and the stream is closed on each path.
     */
    public static boolean saveByte2SDCard(byte[] data, String dirPath, String key) {
        String fileName = encodeName(key);
        boolean saved = false;
        if (CommonUtils.isSDCardEnable()) {
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(new File(dirPath, fileName)));
                bufferedOutputStream.write(data);
                bufferedOutputStream.close();
                saved = true;
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e2) {
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (Exception e3) {
                    }
                }
            } catch (Throwable th) {
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (Exception e4) {
                    }
                }
                throw th;
            }
        }
        return saved;
    }
}
