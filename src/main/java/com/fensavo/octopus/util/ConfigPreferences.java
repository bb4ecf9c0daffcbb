/*
 * Wraps one private SharedPreferences file named "config" behind a lazily created singleton. Typed
 * getters fall back to the given default, and each setter commits a single key.
 */
package com.fensavo.octopus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fensavo.octopus.app.AppGlobals;

public class ConfigPreferences {

	private static ConfigPreferences instance;
	private Context context;

	public ConfigPreferences() {
		// The context is captured once. If AppGlobals.sMainContext is null when the singleton is
		// first built, both helpers below return null for the life of the instance.
		this.context = AppGlobals.sMainContext;
	}

	/**
	 * 默认配置
	 */
	private SharedPreferences.Editor getEditor() {
		if (context != null) {
			return context.getSharedPreferences("config",
					Context.MODE_PRIVATE).edit();
		}
		return null;
	}

	private SharedPreferences getPreferences() {
		if (context != null) {
			return context.getSharedPreferences("config", Context.MODE_PRIVATE);

		}
		return null;
	}

	/**
	 * Built on the first call and reused afterwards.
	 */
	public static ConfigPreferences getInstance() {
		if (instance == null) {
			instance = new ConfigPreferences();
		}
		return instance;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	//	   公开方法
	//
	///////////////////////////////////////////////////////////////////////////
	// 读取
	public boolean getBoolean(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return getPreferences().getLong(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	// 保存
	public boolean setBoolean(String key, boolean value) {
		// Each setter opens a fresh editor and commits synchronously, returning whether the write
		// reached storage.
		return getEditor().putBoolean(key, value).commit();
	}

	public boolean setInt(String key, int value) {
		return getEditor().putInt(key, value).commit();
	}

	public boolean setLong(String key, long value) {
		return getEditor().putLong(key, value).commit();
	}

	public boolean setString(String key, String value) {
		return getEditor().putString(key, value).commit();
	}

}
