package com.fensavo.octopus.cache;

import android.os.Environment;

import com.fensavo.octopus.net.bean.LogInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * 数据的日志写出类
 * 
 */
public class LogWriter {

	private static LogWriter instance;

	public static LogWriter getInstance() {
		if (instance == null) {
			instance = new LogWriter();
		}
		return instance;
	}

	private LogWriter() {

	}

	/**
	 * 
	 * @描述: 写出数据日志的存储
	 * 
	 */
	public void notes(LogInfo info) {
		RandomAccessFile randomFile = null;
		try {
			// Writes log.txt in the Android folder of external storage, which needs storage write
			// access.
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/";

			File dir = new File(filePath);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			File logFile = new File(filePath + "log.txt");
			try {
				randomFile = new RandomAccessFile(logFile, "rw");
			} catch (FileNotFoundException e) {
			}
			// Seeking to the current length makes each write append. Any failure, including a file
			// that cannot be opened, is ignored.
			randomFile.seek(randomFile.length());
			randomFile.write(info.toString().getBytes("UTF-8"));
		} catch (Exception e) {

		} finally {
			if (randomFile != null) {
				try {
					randomFile.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
