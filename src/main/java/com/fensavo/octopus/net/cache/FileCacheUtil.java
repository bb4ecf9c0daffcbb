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
     * Orders files oldest first by modification time, so the eviction loops below always start
     * from the oldest files.
     */
    private static class LastModifiedComparator implements Comparator<File> {
        LastModifiedComparator() {
        }

        public boolean equals(Object obj) {
            return true;
        }

        public int compare(File file, File file2) {
            // Returns only the sign of the difference rather than casting the long to int, because
            // such a cast could overflow and flip the order.
            long lastModified = file.lastModified() - file2.lastModified();
            if (lastModified > 0) {
                return 1;
            }
            return lastModified == 0 ? 0 : -1;
        }
    }

    /**
     * If encoding throws, the raw key is used as the file name instead.
     */
    private static final String encodeName(String str) {
        String str2;
        try {
            str2 = StringEncoder.encode(str);
        } catch (Exception e) {
            str2 = str;
        }
        return str2;
    }

    /**
     * Deletes only the direct children. File.delete fails on non-empty subdirectories, so those
     * stay. Null or empty paths and unavailable storage do nothing.
     */
    public static void clearFiles(String str) {
        if (str != null && str.length() != 0 && CommonUtils.isSDCardEnable()) {
            File file = new File(str);
            if (file.exists() && file.isDirectory()) {
                for (File delete : file.listFiles()) {
                    delete.delete();
                }
            }
        }
    }
    /**
     * Returns null when storage is unavailable, the file is absent or reading fails. On
     * OutOfMemoryError the in-memory cache is emptied to free heap, and null is still returned.
     */
    public static byte[] loadDataFromFile(String str, String str2){
        byte[] bArr = null;
        String encodeName = encodeName(str2);
        if (CommonUtils.isSDCardEnable()) {
            try {
                File file = new File(str, encodeName);
                if (file.exists()) {
                    bArr = ByteConverter.convertToBytes(file);
                }
            } catch (OutOfMemoryError e) {
                DataCacheManager.clearCache();
            } catch (Exception e2) {
            }
        }
        return bArr;
    }

    /**
     * When there are more than 50 files, the oldest are deleted until 50 remain; for example, 62
     * files means the 12 oldest go. Otherwise only the oldest fifth is checked, and those older
     * than 604800000 ms (7 × 24 × 3600 × 1000, seven days) are deleted. For example, 40 files
     * means only the 8 oldest are examined.
     */
    public static void maintainCacheFile(String str) {
        if (CommonUtils.isSDCardEnable()) {
            try {
                File file = new File(str);
                if (file.exists() && file.isDirectory()) {
                    File[] listFiles = file.listFiles();
                    int i;
                    if (listFiles.length > 50) {
                        Arrays.sort(listFiles, new LastModifiedComparator());
                        for (i = 0; i < listFiles.length - 50; i++) {
                            listFiles[i].delete();
                        }
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    Arrays.sort(listFiles, new LastModifiedComparator());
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

    public static void removeFileByFileName(String str, String str2) {
        String encodeName = encodeName(str2);
        if (!CommonUtils.isSDCardEnable()) {
            return;
        }
        try {
            File file = new File(str, encodeName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only after the bytes are written and the stream closes. Returns false when
     * storage is unavailable or any Exception occurs. Other throwables are rethrown after closing.
     */
    public static boolean saveByte2SDCard(byte[] bArr, String str, String str2) {
        String encodeName = encodeName(str2);
        boolean z = false;
        if (CommonUtils.isSDCardEnable()) {
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(new File(str, encodeName)));
                bufferedOutputStream.write(bArr);
                bufferedOutputStream.close();
                z = true;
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
        return z;
    }
}
