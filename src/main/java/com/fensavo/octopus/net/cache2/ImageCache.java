/*
 * Two-level image cache keyed by URL or name: an in-memory LRU of Bitmaps backed by encoded files
 * in the imgCache directory through DiskCache. Reads try memory first and copy disk hits into
 * memory; writes decode a thumbnail for memory and save bytes to disk.
 */
package com.fensavo.octopus.net.cache2;

import android.graphics.Bitmap;

import com.fensavo.octopus.net.cache.Cache;
import com.fensavo.octopus.net.cache.LruCache;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.ImageUtils;

public class ImageCache {

	/**
	 * At most a quarter of the heap limit, capped at 16 MiB; e.g. a 32 MiB heap gives 8 MiB, a 128
	 * MiB heap 16 MiB.
	 */
	public static final long DEFAULT_CACHE_SIZE = Math.min(Runtime.getRuntime()
			.maxMemory() / 4, 1024 * 1024 * 16);
	// 内存缓存图片
	private static Cache<String, Bitmap> memoryCache = null;
	// 磁盘缓存路径
	private static String diskDir = null;

	static {
		memoryCache = new LruCache<String, Bitmap>("imgCache",
				DEFAULT_CACHE_SIZE, 0);
		diskDir = CommonUtils.getFileDir("imgCache");
		// With no directory, diskDir stays null and the startup trim is skipped.
		if (diskDir != null) {
			DiskCache.maintainCacheFile(diskDir);
		}
	}

	public static void clearCache() {
		memoryCache.clear();
	}

	public static Bitmap getImage(String imageName) {
		Bitmap bitmap = getImageFromCache(imageName);
		if (bitmap == null) {
			bitmap = DiskCache.loadImageFromFile(diskDir, imageName);
			if (bitmap != null) {
				putImage2Cache(imageName, bitmap);
			}
		}
		return bitmap;
	}

	public static Bitmap getImageFromCache(String imageName) {
		return memoryCache.get(imageName);
	}

	public static void putImage(String imageName, byte[] data) {
		try {
			Bitmap bitmap = ImageUtils.getImageThumbnail(data, 480, 300);
			putImage2Cache(imageName, bitmap);
			DiskCache.saveByte2SDCard(data, diskDir, imageName);
		} catch (OutOfMemoryError e) {
			// After out-of-memory, memory is emptied and a 300 by 300 thumbnail is made; its
			// re-encoded bytes replace the original data on disk.
			try {
				clearCache();
				Bitmap bitmap = ImageUtils.getImageThumbnail(data, 300, 300);
				putImage2Cache(imageName, bitmap);
				data = CommonUtils.bitmap2Bytes(bitmap);
				DiskCache.saveByte2SDCard(data, diskDir, imageName);
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putImage2Cache(String imageName, Bitmap bitmap) {
		memoryCache.put(imageName, bitmap);
	}

	public static void removeImage(String imageName) {
		removeImageFromCache(imageName);
		DiskCache.removeFileByFileName(diskDir, imageName);
	}

	public static void removeImageFromCache(String imageName) {
		memoryCache.remove(imageName);
	}
}
