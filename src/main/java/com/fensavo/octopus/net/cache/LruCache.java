package com.fensavo.octopus.net.cache;

import android.graphics.Bitmap;

/**
 * 按字节计量的LRU内存缓存：byte[]按长度、Bitmap按像素字节数计，超出maxBytes时淘汰最久未用的
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> implements Cache<K, V> {

	/**
	 * @param name 缓存名
	 * @param maxBytes 最大字节数
	 * @param expire 过期时间，两处调用都传0（不过期），未使用
	 */
	public LruCache(String name, long maxBytes, long expire) {
		super((int) maxBytes);
	}

	@Override
	protected int sizeOf(K key, V value) {
		if (value instanceof byte[]) {
			return ((byte[]) value).length;
		} else if (value instanceof Bitmap) {
			return ((Bitmap) value).getByteCount();
		}
		return 1;
	}

	@Override
	public void clear() {
		evictAll();
	}
}
