package com.fensavo.octopus.game.bean;

/**
 * WinGoldDialog reads isWin as "1", "2" or "3" to pick its title.
 */
public class UserInfo {
	/**猜拳上下局用户信息*/
    //头像
    public String icon;
    //用户昵称
    public String userName;
    //用户余额
    public String userGold;
    //用户猜拳选择
    public String userChoose;
    //用户出拳
    public String userSelectStart;
    //用户猜拳结果
    public String isWin;
    public String isSelf;
    //用户等级
    public String userLevel;
    
    //当日使用礼标情况
    public int isUseEggToday;
    //拥有礼标数量
    public int eggNumber;
}
