/*
 * Holds one task listing: ids, package, dates, gold, description, condition, icon, a finished flag
 * and page count.
 */
package com.fensavo.octopus.net.bean;

public class LatestTask {
	public String taskId;
    public String taskName;
    public String appId;
    public String packageName;
    public String createDate;
    public String endDate;
    public String taskGold;
    public String description;
    public String finishCondition;
    public String iconUrl;

    public boolean isfinished;
    
    public int totalPage;
}
