/*
 * Public string fields for add_up_money, a term id and a lottery time, with no logic.
 */
package com.fensavo.octopus.game.bean;

/**
 * 猜数字首页数据Bean
 */
public class GuessNumberIndex {
	public String add_up_money;
	public String termId;
	public String lotteryTime;
}
