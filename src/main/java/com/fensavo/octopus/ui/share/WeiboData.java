package com.fensavo.octopus.ui.share;

/**
 * 分享授权得到的凭证，进程内保存，空串表示尚未授权
 */
public class WeiboData {
    // 腾讯登录得到的access_token与openid
    public static String access_token = "";
    public static String openid = "";
    // 新浪微博授权得到的access_token
    public static String SinaToken = "";
}
