/*
 * Lottery result row per term, with before_bonus_pools, moneyLevel and a totalPage count used for
 * paging.
 */
package com.fensavo.octopus.game.bean;

public class LotteryInfoBean {
	public String lotteryNumber;
	public String termId;
	public String before_bonus_pools;
	public String moneyLevel;
	public int totalPage;
}
