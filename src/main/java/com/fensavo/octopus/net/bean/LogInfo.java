/*
 * Records one task log entry and round-trips it through text: toString writes five label:value
 * pieces joined by "===" and ending in CRLF, and restoration splits such a line back into fields
 * by position.
 */
package com.fensavo.octopus.net.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogInfo {

	/**
	 * Shared by toString and restoration, so the written time text parses back with the same
	 * pattern.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat(
			"yyyy年M月d日 H时m分s秒");

	/* 应用名称 */
	public String appName;
	/* 应用包名 */
	public String pkgName;
	/* 返回的information */
	public String msg;
	/* 任务类型 */
	public String finishCondition;
	/* 每次任务执行的时间 */
	public long updataDate;

	public LogInfo() {
	}

	public LogInfo(String appName, String pkgName, String information) {
		this.appName = appName;
		this.pkgName = pkgName;
		this.msg = information;
	}

	/*
	 * 将toString()生成的一行内容解析回LogInfo
	 */
	public static LogInfo restoration(String line) {
		LogInfo info = new LogInfo();
		// Every piece must contain ':'; its value is all the text after the first ':'. The last
		// piece, the message, keeps any "===" it holds.
		String[] pieces = line.split("===", 5);
		for (int i = 0; i < pieces.length; i++) {
			String value = pieces[i].split(":", 2)[1];
			switch (i) {
			case 0:
				info.appName = value;
				break;
			case 1:
				try {
					info.updataDate = FORMAT.parse(value).getTime();
				} catch (Exception e) {
				}
				break;
			case 2:
				info.pkgName = value;
				break;
			case 3:
				info.finishCondition = value;
			case 4:
				info.msg = value;
				break;
			}
		}
		return info;
	}

	public void submit() {
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("应用名称:").append(appName).append("===");
		// The time written is the moment toString runs, not updataDate.
		builder.append("时间:").append(FORMAT.format(new Date())).append("===");
		builder.append("应用包名称:").append(pkgName).append("===");
		builder.append("任务类型:").append(finishCondition).append("===");
		builder.append("状态描述:").append(msg).append("\r\n");
		return builder.toString();
	}
}
