package com.fensavo.octopus.net.cache;

/**
 * 内存缓存
 */
public interface Cache<K, V> {

	V get(K key);

	V put(K key, V value);

	V remove(K key);

	void clear();
}
