/*
 * Holds a user's level name and gold, fan, egg and ranking figures as strings.
 */
package com.fensavo.octopus.net.bean;

public class UserTaskDetail {
	public String level_name;
	public String total_gold;
	public String slave_num;
	public String fans_gold;
	public String current_gold;
	public String eggNum;
	public String task_gold;
	public String game_gold;
	public String ranking;
	
}
