/*
 * Turns the result of a share request into a toast. It always removes the progress dialog first,
 * then reads the raw response under "date" and the share type under "type". A response judged
 * successful finishes the activity, and any other outcome leaves the screen open. Because the
 * Handler is built with the no-argument constructor, handleMessage runs on the looper of the
 * thread that created it.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class ShareResultHandler extends Handler {
    ShareResultHandler(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
           super.handleMessage(msg);
           activity.removeProgressDialog();
          // A missing response string skips all parsing and shows the same second message as a
          // rejected share.
          if(msg.getData().getString("date") != null)
          {
              switch (msg.getData().getInt("type")) {
                  case 5:
                      // Type 5 responses are not parsed as JSON: any body that contains the text
                      // created_at counts as success.
                      if(msg.getData().getString("date").contains("created_at"))
                      {
                          Toast.makeText(activity.getApplicationContext(), "\u5206\u4eab\u6210\u529f", Toast.LENGTH_LONG).show();
                          activity.finish();
                      }
                      else{
                          Toast.makeText(activity.getApplicationContext(), "\u5fae\u535a\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_LONG).show();
                      }
                      break;
                  default:
                      JSONObject json;
                      // Other types must be JSON objects with a "msg" field. getString throws
                      // JSONException when the field is missing, which lands in the catch and
                      // shows the third message.
                      try {
                          json = new JSONObject(new String(msg.getData().getString("date")));
                          // Only a msg value of exactly "ok" finishes the activity. For example,
                          // {"ret":0,"msg":"ok"} finishes it, while {"msg":"error"} shows the
                          // second message and stays.
                          if(json.getString("msg")!=null&&json.getString("msg").equals("ok"))
                          {
                              Toast.makeText(activity.getApplicationContext(), "\u5206\u4eab\u6210\u529f", Toast.LENGTH_LONG).show();
                              activity.finish();
                          }
                          else{
                              Toast.makeText(activity.getApplicationContext(), "\u5fae\u535a\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_LONG).show();
                          }
                      } catch (JSONException e) {
                          Toast.makeText(activity.getApplicationContext(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_LONG).show();
                          e.printStackTrace();
                      }
                      break;
              }

          }
          else
          {
              Toast.makeText(activity.getApplicationContext(), "\u5fae\u535a\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_LONG).show();
          }
    }

    final ShareActivity activity;
}
