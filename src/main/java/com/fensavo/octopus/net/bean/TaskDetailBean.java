package com.fensavo.octopus.net.bean;

import java.util.List;

/**
 * Full detail for one task; finishCondition is an int here but a String in LogInfo and LatestTask.
 */
public class TaskDetailBean {
	// 应用名称
	public String taskName;
	public String taskGold;
	// 大小
	public String apkSize;
	// 评分
	public String rating;
	// 公司
	public String companyName;
	// 更新时间
	public String publishDate;
	// 系统
	public String system;
	// 头像url
	public String iconUrl;
	// 版本
	public String version;
	// 任务类型
	public int costType;
	// 完成条件
	public int finishCondition;
	// 包名
	public String package_name;
	// appid
	public String appID;
	// 任务描述
	public String description;
	// 图像
	public List<String> images;
	// 已领+将领
	public String curNumber;
	//任务内容
	public String completeDescription;
}
