/*
 * One betting-history row as public fields; every row also carries totalPage, the page count for
 * paging.
 */
package com.fensavo.octopus.game.bean;

public class BettRecordBean {
	public String termId;
	public String betNumber;
	public String lotteryNumber;
	public String earnMoney;
	public String before_bonus_pools;
	public String moneyLevel;
	public int totalPage;
}
