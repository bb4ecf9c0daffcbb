/*
 * Stores image bytes as files in a given folder and reads them back as Bitmaps, naming each file
 * by StringEncoder.encode of the caller's key, or the raw key if encoding throws. Every operation
 * does nothing when CommonUtils.isSDCardEnable is false. ImageCache calls it for disk reads,
 * writes, removals and its startup trim, and load failures here call back into ImageCache to drop
 * memory or disk entries.
 */
package com.fensavo.octopus.net.cache2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.StringEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {

	private static class ModifiedTimeComparator implements Comparator<File> {
		@Override
		public boolean equals(Object object) {
			return true;
		}

		@Override
		public int compare(File file1, File file2) {
			long diff = file1.lastModified() - file2.lastModified();
			if (diff > 0)
				return 1;
			else if (diff == 0)
				return 0;
			else
				return -1;
		}
	}

	public static void clearFiles(String folderName) {
		if (folderName == null || folderName.length() == 0
				|| !CommonUtils.isSDCardEnable()) {
			return;
		}
		File folder = new File(folderName);
		if (folder.exists() && folder.isDirectory()) {
			File[] files = folder.listFiles();
			// Only direct entries are deleted; a subdirectory that still holds files stays.
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static Bitmap loadImageFromFile(String folderName, String fileName) {
		Bitmap bitmap = null;
		String encodedFileName = encodeFileName(fileName);
		if (CommonUtils.isSDCardEnable()) {
			try {
				File file = new File(folderName, encodedFileName);
				if (file.exists()) {
					bitmap = BitmapFactory.decodeFile(file.getPath());
				}
			} catch (OutOfMemoryError oom) {
				// On out-of-memory while decoding, the memory cache is emptied, the file is kept
				// and null is returned.
				ImageCache.clearCache();
			} catch (Exception e) {
				// 出错了 将此文件清除
				ImageCache.removeImage(fileName);
			}
		}
		return bitmap;
	}

	private static final String encodeFileName(String fileName) {
		String encodedFileName;
		try {
			encodedFileName = StringEncoder.encode(fileName);
		} catch (Exception e) {
			encodedFileName = fileName;
		}
		return encodedFileName;
	}

	public static void maintainCacheFile(String folderName) {
		if (CommonUtils.isSDCardEnable()) {
			try {
				File folder = new File(folderName);
				if (folder.exists() && folder.isDirectory()) {
					File[] files = folder.listFiles();
					// Example: 130 files sorted oldest first lose the first 30, leaving the newest
					// 100.
					if (files.length > 100) { // 超过100个删除
						Arrays.sort(files, new ModifiedTimeComparator());
						for (int i = 0, length = files.length - 100; i < length; i++) {
							files[i].delete();
						}
					} else {
						long currentTime = System.currentTimeMillis();
						Arrays.sort(files, new ModifiedTimeComparator());
						// Only the oldest fifth is checked, e.g. 12 of 60 files, and none with
						// under five; 1000*60*60*24*7 is 604,800,000 ms, which fits in an int.
						for (int i = 0, length = files.length / 5; i < length; i++) {
							if ((currentTime - files[i].lastModified()) > 1000 * 60 * 60 * 24 * 7) { // 超过一周 删除
								files[i].delete();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void removeFileByFileName(String folderName, String fileName) {
		fileName = encodeFileName(fileName);
		if (CommonUtils.isSDCardEnable()) {
			try {
				File file = new File(folderName, fileName);
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				// 不处理
			}
		}
	}

	public static boolean saveByte2SDCard(byte[] data, String folderName,
			String fileName) {
		fileName = encodeFileName(fileName);
		if (CommonUtils.isSDCardEnable()) {
			BufferedOutputStream bos = null;
			try {
				File file = new File(folderName, fileName);
				// FileOutputStream truncates an existing file and throws if the folder is missing,
				// which returns false.
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bos.write(data);
				bos.close();
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return false;
	}
}
