/*
 * Holds a user's profile and account fields, with hobbies kept as GetConstInfo.HobbiesList
 * entries.
 */
package com.fensavo.octopus.net.bean;

import java.util.List;

public class User {
	public String id;
	/**
	 * Static, so one value is shared by every User rather than stored per object.
	 */
	public static String userAccount;
	public String sex;
	public String nick_name;
	public String constellation;
	public String profession_id;
	public String cityId;
	public String stateId;
	public String phone;
	public String email;
	public String shengxiao;
	public String birthday;
	public List<GetConstInfo.HobbiesList> hobbiesList;
	public String gold_num;
	public String isblack;
	public String token;
	public String midcode;
	public boolean signatured;
	public String invite_code;
	public String level_image;
	public String level_name;
	//分享链接
	public String share_path;
	public boolean is_complete;
	//余额
	public String user_gold;
}
