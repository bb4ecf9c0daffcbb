/*
 * Turns a key into a fixed-length name by hashing its UTF-8 bytes with Md5Util, so equal keys
 * always give equal names.
 */
package com.fensavo.octopus.util;

import com.fensavo.octopus.encrypt.Md5Util;

import java.io.UnsupportedEncodingException;

/**
 * 把缓存key或URL变成可作文件名的字符串
 */
public class StringEncoder {

	/**
	 * 同一key总得到同一个名字：UTF-8字节的MD5十六进制
	 */
	public static String encode(String key) throws UnsupportedEncodingException {
		return Md5Util.getMD5(key.getBytes("UTF-8"));
	}
}
