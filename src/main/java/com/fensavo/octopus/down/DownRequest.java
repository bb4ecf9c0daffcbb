package com.fensavo.octopus.down;

import org.apache.http.client.methods.HttpGet;

/**
 * 一个下载任务；公有字段由fastjson直接存取（见DownloadCache）
 */
public class DownRequest implements Cloneable {

	public String APPID;
	public String NAME;
	public String SMALL_ICON;
	public String PACKAGE_NAME;
	public long APK_SIZE;
	// 下载地址，为空时先向后台获取
	public String URL;
	public String mVersion;
	public long downTime;
	public int progress;
	// -2 有新版本，-1 未下载，0 暂停，1 下载中，2 等待，3 出错，4 完成
	public int downStatus;
	public long totalSize;
	public long downSize;
	public String downSpeed;
	public boolean isAbort;
	public boolean isDelete;
	public int finishCondition;
	// 正在进行的请求，不存库
	public transient HttpGet mHttp;

	public DownRequest() {
	}

	public DownRequest(String appId, String name, String smallIcon, String version,
			String packageName, long apkSize, int finishCondition) {
		this.APPID = appId;
		this.NAME = name;
		this.SMALL_ICON = smallIcon;
		this.mVersion = version;
		this.PACKAGE_NAME = packageName;
		this.APK_SIZE = apkSize;
		this.finishCondition = finishCondition;
		this.downTime = System.currentTimeMillis();
	}

	@Override
	public DownRequest clone() {
		try {
			return (DownRequest) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
