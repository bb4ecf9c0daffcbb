package com.fensavo.octopus.encrypt;

import java.security.MessageDigest;

/**
 * MD5加密工具类
 *
 */
public class Md5Util {
	/**
	 * 
	 * @描述:2次加密
	 *
	 */
	public static final String getDataMD5(String data, String key) {
		String result = "";
		try {
			// Hashes the data first, then appends the key to that uppercase hex digest and hashes
			// again. Any failure returns an empty string.
			data = Md5Util.getMD5(data.getBytes("UTF-8"));
			data = data + key;
			data = Md5Util.getMD5(data.getBytes("UTF-8"));
			result = data;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 
	 * @描述:这个方法里面是没有进行2次加密
	 *
	 */
	public static final String getDataMD5Once(String data, String key) {
		String result = "";
		try {
			// The key is added to the raw data and hashed once, so the result differs from
			// getDataMD5 for the same input.
			data = data + key;
			result = Md5Util.getMD5(data.getBytes("UTF-8"));
		} catch (Exception e) {
		}
		return result;
	}
	
	public static String getMD5(byte[] source) {
		return getMD5(source, true);
	}

	/**
	 * MD5加密
	 * 
	 * @return 加密后的字符串
	 */
	public static String getMD5(byte[] source, boolean allResult) {
		String s = null;
		try {
			// 获取MD5摘要
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(source);
			byte[] tmp = digest.digest();// 摘要
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < tmp.length; i++) {
				int x = tmp[i];
				// Java bytes are signed. For example, -1 becomes 255 and prints as ff.
				if (x < 0) {// 负数转换成正数，需要加上256
					x += 256;
				}
				if (x < 16) {// 如果转换后的16进制是一位数，需要在前面补0
					sb.append("0");
				}
				sb.append(Integer.toHexString(x));
			}
			if (allResult) {
				s = sb.toString().toUpperCase();
			} else {
				// Keeps characters 8 to 23, which are the middle 16 of the 32 hex digits.
				s = sb.toString().substring(8, 24).toUpperCase();
			}
		} catch (Exception e) {
		}
		// Returns null if the MD5 digest cannot be produced.
		return s;
	}
}
