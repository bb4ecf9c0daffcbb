package com.fensavo.octopus.ui.share;

import com.fensavo.octopus.net.http.HttpClient;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 分享接口的请求工具
 */
public class MyFunction {

    /**
     * 以表单POST请求url，返回响应正文，失败时返回null
     */
    public static String JsonDate(String url, List<NameValuePair> params) {
        try {
            byte[] data = HttpClient.getInstance().executePost(url, params);
            return data == null ? null : new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
