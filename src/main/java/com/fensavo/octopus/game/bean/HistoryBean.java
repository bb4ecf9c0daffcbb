/*
 * History row of match name, room type, user name and earnings, plus totalPage for paging.
 */
package com.fensavo.octopus.game.bean;

public class HistoryBean {
	public String matchName;
	public String roomType;
	public String userName;
	public String earnMoney;
	public int totalPage;
}
