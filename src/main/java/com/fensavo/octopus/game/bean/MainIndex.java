package com.fensavo.octopus.game.bean;

/**
 * All fields are strings, including the earnings amount and gameId.
 */
public class MainIndex {
	/**
	 * 游戏主页Bean
	 */
	public String earnMoney;//用户收益
	public String nickName;//用户昵称
	public String gameId;//游戏Id
}
