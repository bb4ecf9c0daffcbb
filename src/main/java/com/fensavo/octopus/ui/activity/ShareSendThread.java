/*
 * Background thread that posts one share request as a form and hands the raw response back to the
 * activity's handler. The type picks the endpoint and fields: types 3 and 4 sign with
 * WeiboData.access_token and openid, and type 5 signs with WeiboData.SinaToken. In each handled
 * case the response goes into a Message bundle, with the type under "type" and the body under
 * "date", which is where ShareResultHandler reads them. Types other than 3, 4 and 5 post nothing
 * and send no message, so the handler is never called for them.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.os.Message;

import com.fensavo.octopus.ui.share.MyFunction;
import com.fensavo.octopus.ui.share.WeiboData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * postForm is a network call, which Android does not allow on the main thread, so results come
 * back only through activity.handler.
 */
class ShareSendThread extends Thread {
    ShareSendThread(ShareActivity activity, int type, String shareContent) {
        this.activity = activity;
        this.type = type;
        this.content = shareContent;
    }

    @Override
    public void run() {
        switch (type)
        {
            case 3:
                // Type 3 sends the text as "comment", together with fixed title, site, url and
                // fromurl fields and the json format flag.
                BasicNameValuePair appID3 = new BasicNameValuePair(
                        "oauth_consumer_key", "YOUR_QQ_APP_ID");
                BasicNameValuePair format3 = new BasicNameValuePair("format",
                        "json");
                BasicNameValuePair Content3 = new BasicNameValuePair("comment",
                        content);
                BasicNameValuePair token3 = new BasicNameValuePair(
                        "access_token", WeiboData.access_token);
                BasicNameValuePair openid3 = new BasicNameValuePair("openid",
                        WeiboData.openid);
                BasicNameValuePair title3 = new BasicNameValuePair("title", "\u5c0f\u9ec4\u9e2d");
                BasicNameValuePair url3 = new BasicNameValuePair("url","http://www.app.example/");
                BasicNameValuePair fromurl3= new BasicNameValuePair("fromurl","http://www.app.example/");
                BasicNameValuePair site3 = new BasicNameValuePair("site","\u5c0f\u9ec4\u9e2d");
                List<NameValuePair> parm3 = new ArrayList<NameValuePair>();
                parm3.add(appID3);
                parm3.add(Content3);
                parm3.add(token3);
                parm3.add(openid3);
                parm3.add(format3);
                parm3.add(title3);
                parm3.add(url3);
                parm3.add(fromurl3);
                parm3.add(site3);
                // The response body is returned synchronously, so the message below is sent only
                // after the request has ended.
                String json3 = MyFunction
                        .postForm("https://graph.qq.com/share/add_share",
                                parm3);
                Message msg3 = new Message();
                Bundle data3 = new Bundle();
                msg3.setData(data3);
                data3.putInt("type", type);
                data3.putString("date", json3);
                // sendMessage queues the message on the handler's looper, so the toast and finish
                // run there and not on this thread.
                activity.handler.sendMessage(msg3);
                break;
            // Type 4 sends the text as "content" with only the consumer key, token, openid and
            // format fields.
            case 4:
                BasicNameValuePair appID4 = new BasicNameValuePair(
                        "oauth_consumer_key", "YOUR_QQ_APP_ID");
                BasicNameValuePair format4 = new BasicNameValuePair("format",
                        "json");
                BasicNameValuePair Content4 = new BasicNameValuePair("content",
                         content);
                BasicNameValuePair token4 = new BasicNameValuePair(
                        "access_token", WeiboData.access_token);
                BasicNameValuePair openid4 = new BasicNameValuePair("openid",
                        WeiboData.openid);
                List<NameValuePair> parm4 = new ArrayList<NameValuePair>();
                parm4.add(appID4);
                parm4.add(Content4);
                parm4.add(token4);
                parm4.add(openid4);
                parm4.add(format4);
                String json4 = MyFunction.postForm(
                        "https://graph.qq.com/t/add_t", parm4);
                Message msg4 = new Message();
                Bundle data4 = new Bundle();
                msg4.setData(data4);
                data4.putInt("type", type);
                data4.putString("date", json4);
                activity.handler.sendMessage(msg4);
                break;
            // Type 5 sends the text as "status" with a fixed "list_id" and SinaToken. The handler
            // checks its response as plain text rather than as JSON.
            case 5:
                BasicNameValuePair listId5 = new BasicNameValuePair(
                        "list_id", "3");
                BasicNameValuePair Content5= new BasicNameValuePair("status",
                        content);
                BasicNameValuePair token5 = new BasicNameValuePair(
                        "access_token", WeiboData.SinaToken);
                List<NameValuePair> parm5 = new ArrayList<NameValuePair>();
                parm5.add(listId5);
                parm5.add(Content5);
                parm5.add(token5);
                String json5 = MyFunction
                        .postForm(
                                "https://api.weibo.com/2/statuses/update.json",
                                parm5);
                Message msg5 = new Message();
                Bundle data5 = new Bundle();
                msg5.setData(data5);
                data5.putInt("type", type);
                data5.putString("date", json5);
                activity.handler.sendMessage(msg5);
                break;
        }
    }

    final ShareActivity activity;
    /**
     * Share target selector; only 3, 4 and 5 lead to a request.
     */
    private final int type;
    private final String content;
}
