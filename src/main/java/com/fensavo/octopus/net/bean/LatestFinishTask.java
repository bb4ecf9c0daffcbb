/*
 * Holds a user name, nick name, exchange detail and finished task count.
 */
package com.fensavo.octopus.net.bean;

public class LatestFinishTask {
	public String USER_NAME;
	public String NICK_NAME;
	public String EXCHANGE_DETAIL;
	public String FINISHED_TASK_NUM;
}
