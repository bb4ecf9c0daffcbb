/*
 * Stores and reads a properties-format MID record taken from the bundled config.txt asset.
 * initProperty copies the asset into ConfigPreferences as a hex string and into a file on external
 * storage, then clears IS_SAVE_MID so later calls skip the copy. getMIDProperty takes the record
 * from the external file first, then the preference, then the asset, and parses it into the shared
 * Properties to look up one key.
 */
package com.fensavo.octopus.util;

import android.os.Environment;

import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.net.cache.ByteConverter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 加载MID属性信息到Properties
 */
public class MidUtils {

	private static final String TAG = MidUtils.class.getName();
	/**
	 * Shared across calls. load adds to the existing entries without clearing them, so keys loaded
	 * earlier stay visible unless they are overwritten.
	 */
	private static Properties properties = new Properties();

	public static final String IS_SAVE_MID = "IS_SAVE_MID";
	public static final String MID = "MID";

	/**
	 * 读取缓存中的MID储存数据
	 */
	public static final String getMIDProperty(String key) {
		byte[] data = null;

		// 先从SD卡中获取MID文件
		try {
			String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Android/data/" + MID;
			File f = new File(filePath);
			// The file is read only when CommonUtils.isSDCardEnable reports storage available and
			// the file already exists.
			if (CommonUtils.isSDCardEnable() && f.exists()) {
				data = ByteConverter.convertToBytes(f);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 从偏好设置中查找
		if (!ConfigPreferences.getInstance().getString(MID, "").equals("")
				&& data == null)
			data = HexUtils.hexStringToBytes(ConfigPreferences.getInstance()
					.getString(MID, ""));

		// 从Assets中查找
		if (data == null) {
			try {
				data = ByteConverter.convertToBytes(AppGlobals.sMainContext
						.getAssets().open("config.txt"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// "-1" is returned only if loading throws IOException; a record that lacks the key gives
		// an empty string instead.
		String result = "-1";
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(data);
			properties.load(input);
			result = properties.getProperty(key, "");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 初始化MID值缓存
	 */
	public static void initProperty() {
		try {
			// The flag defaults to true, so the copy runs until it completes once and the flag is
			// set false. An exception anywhere before that skips the reset, so the copy is tried
			// again on the next call.
			if (ConfigPreferences.getInstance().getBoolean(IS_SAVE_MID, true)) {
				Logger.d(TAG, "缓存MID");
				byte[] data = ByteConverter.convertToBytes(AppGlobals.sMainContext
						.getAssets().open("config.txt"));
				if (data != null) {
					Logger.d(TAG, "缓存MID数据：" + new String(data));
				}
				// An existing preference value is kept; only the external file is rewritten each
				// time the copy runs.
				if (ConfigPreferences.getInstance().getString(MID, "")
						.equals("")) {
					ConfigPreferences.getInstance().setString(MID,
							HexUtils.bytesToHexString(data));
				}
				String filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Android/data/" + MID;
				File f = new File(filePath);
				// 将数据储存到SD卡
				if (CommonUtils.isSDCardEnable()) {
					File path = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/Android/data/");
					// Creates the missing directory chain so that FileOutputStream can create the
					// file.
					if (!path.exists())
						path.mkdirs();
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(f));
					bos.write(data);
					bos.close();
				}
				Logger.d(TAG, "已经缓存MID成功");
				ConfigPreferences.getInstance().setBoolean(IS_SAVE_MID, false);
			} else {
				Logger.d(TAG, "已经缓存MID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
