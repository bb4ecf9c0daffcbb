/*
 * Holds a user's gold as an int and level id, image and name.
 */
package com.fensavo.octopus.net.bean;

public class RefreshUserInfo {
	public int user_gold;
	public String level_id;
	public String level_image;
	public String level_name;
}
