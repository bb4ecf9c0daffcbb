/*
 * Lets the user edit a text and send it through a channel chosen by the int extra "sType": 1 opens
 * an SMS, 2 WeChat, 3 QQ Zone, 4 Tencent Weibo and 5 Sina Weibo. initParams fills the editor and
 * the title from the intent. The right title button calls share, which either hands the text to
 * another app or, for 3 to 5, posts through startShare once tokens held in the static WeiboData
 * fields exist. When a token is missing, share first runs a login: the Tencent SDK for 3 and 4,
 * WebViewActivity for 5. Afterwards AuthListener or onActivityResult resumes the same share.
 */
package com.fensavo.octopus.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavo.octopus.R;
import com.fensavo.octopus.ui.share.WebViewActivity;
import com.fensavo.octopus.ui.share.WeiboData;
import com.fensavo.octopus.util.CommonUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleCenter;
    private TextView titleLeft;
    private TextView titleRight;
    private EditText messageInput;
    private String message;
    private int shareType;
    private Tencent tencent;
    /**
     * Created per instance in the constructor, wrapping this activity in a ShareResultHandler, so
     * it exists before any share thread is started.
     */
    public Handler handler;

    public ShareActivity() {
        handler = new ShareResultHandler(this);
    }

    private void share() {
        // The text is re-read from the editor on every tap, so edits made after initParams are
        // sent. It is stored in the field so that the post-login paths in AuthListener and
        // onActivityResult share this same text.
        message = messageInput.getText().toString();
        switch (shareType) {
        case 1:
        	// An smsto: URI with no number opens the messaging app with only the "sms_body" text
        	// filled in.
        	Uri uri = Uri.parse("smsto:");  
			   Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);  
			   smsIntent.putExtra("sms_body", message);  
			   startActivity(smsIntent); 
            break;
        case 2:
            List<ResolveInfo> shareApps = queryShareApps();
            int appCount = queryShareApps().size();
            boolean isWeChatInstalled = false;
            // Scans the apps that accept plain-text ACTION_SEND and stops at the first whose
            // displayed label equals the WeChat name. The intent then targets that package
            // directly, so no chooser appears. Matching uses the label, not the package name.
            for (int k = 0; k < appCount; k++) {
            	ApplicationInfo appInfo  = ((shareApps.get(k)).activityInfo).applicationInfo; 
                appInfo.loadLabel(getPackageManager()).toString();
                if(appInfo.loadLabel(getPackageManager()).toString().equals("微信")) {
                    Intent intent = new Intent();
                    String packageName =shareApps.get(k).activityInfo.packageName;
                    String msg = message;
                    intent.setPackage(packageName);
                    intent.setAction(android.content.Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    intent.setType("text/plain");
                    startActivity(intent);
                    isWeChatInstalled = true;
                    break;
                }               
            }
            if(!isWeChatInstalled)
            {
            	// With no match, an alert with a download prompt is shown, and this activity is
            	// passed to both listeners.
            	showAlertDialog("您需要升级或安装微信才能进行分享，是否下载微信？", new ShareWeiboListener(this),
						new ShareFinishListener(this));
            }
            break;
        case 3:
            // QQ Zone and Tencent Weibo use the same openid/access_token pair, so a login for
            // either one also serves the other. Both values must be non-null and non-empty.
            if (WeiboData.access_token != null && !WeiboData.access_token.equals("") && WeiboData.openid != null
                    && !WeiboData.openid.equals("")) {
                startShare(message, 3);
            } else {
                AuthListener authListener = new AuthListener();
                // The login result arrives through authListener; the SDK also relies on
                // onActivityResult below forwarding codes other than 1 to tencent.
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                tencent.login(this, "all", authListener);
            }
            break;
        case 4:
            if (WeiboData.access_token != null && !WeiboData.access_token.equals("") && WeiboData.openid != null
                    && !WeiboData.openid.equals("")) {
                startShare(message, 4);
            } else {
                AuthListener authListener = new AuthListener();
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
                tencent.login(this, "all", authListener);
            }
            break;
        case 5:
            // Sina has its own token. Without one, WebViewActivity is started with request code 1,
            // and onActivityResult checks the token again when it returns.
            if (WeiboData.SinaToken != null && !WeiboData.SinaToken.equals("")) {
                startShare(message, 5);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                startActivityForResult(intent, 1);
            }
            break;
        default:
            break;
        }
    }

    private void startShare(String msg, int type) {
        // Shows a progress dialog, then sends on a background ShareSendThread that carries this
        // activity, the channel number and the text.
        showProgressDialog("分享中...", false);
        new ShareSendThread(this, type, msg).start();
    }

    private List<ResolveInfo> queryShareApps() {
        // Matches activities in the default category that accept plain-text ACTION_SEND, the same
        // kind of intent that case 2 later sends to the chosen package.
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType("text/plain");
        return getPackageManager().queryIntentActivities(shareIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the Sina login. The share goes ahead only if WebViewActivity left a
        // non-empty SinaToken, whatever resultCode is; otherwise nothing happens.
        if (requestCode == 1) {// 新浪
            if (WeiboData.SinaToken != null && !WeiboData.SinaToken.equals("")) {
                Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_LONG).show();
                startShare(message, shareType);
            }
        } else
            tencent.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void initListeners() {
		super.initListeners();
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		super.initParams();
		Intent intent = getIntent();
		message = intent.getStringExtra("sMessage");
		shareType = intent.getIntExtra("sType", 0);
		// A missing or empty sMessage falls back to a fixed default text, so the editor never
		// starts blank.
		if(message == null || message.equals(""))
		{
			message = "小黄鸭分享";
		}
		messageInput.setText(message);		
		switch (shareType) {
		case 1:{
			titleCenter.setText("通讯录分享");
			break;
		}
		case 2:{
			titleCenter.setText("微信分享");
			break;
		}
		case 3:{
			titleCenter.setText("QQ空间分享");
			break;
		}
		case 4:{
			titleCenter.setText("腾讯微博分享");
			break;
		}
		case 5:{
			titleCenter.setText("新浪微博分享");
			break;
		}
		// Any other sType, including the default 0, gets the Sina Weibo title, although share does
		// nothing for those values.
		default:
			titleCenter.setText("新浪微博分享");
			break;
		}
		
		
	}
	@Override
	public void initViews() {
		super.initViews();
		titleCenter = (TextView) findViewById(R.id.def_title_center_txt);
		titleCenter.setVisibility(View.VISIBLE);
		titleLeft = (TextView) findViewById(R.id.def_title_left_txt);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setText(getString(R.string.return_));
		titleLeft.setTextColor(0XFF286DA3);
		// Width is 130 on screens at least 480 wide and 60 otherwise; setWidth and setHeight take
		// pixels.
		titleLeft.setWidth(CommonUtils.mScreenWidth >=480?130:60);
		titleLeft.setHeight(30);
		titleLeft.setFocusable(true);
		titleLeft.setBackgroundResource(R.drawable.top_left_button_click_selector);
		
		titleRight = (TextView) findViewById(R.id.def_title_right_txt);
		titleRight.setBackgroundResource(R.drawable.top_right_button_click_selector);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText("分享");
		messageInput = (EditText) findViewById(R.id.e_message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.def_title_left_txt:{
			finish();
			break;
		}
		case R.id.def_title_right_txt:{
			share();
			break;
		}
		default:
			break;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_share);
        initViews();
        initListeners();
        initParams();
    }

    class AuthListener implements IUiListener {
        @Override
        public void onComplete(JSONObject response) {
            handleAuthResult(response);
        }

        /**
         * Stores the openid and token in WeiboData and retries the pending share with the current
         * message and shareType. If either key is missing from the response, both values are reset
         * to empty strings, so the next share asks for login again.
         */
        protected void handleAuthResult(JSONObject response) {
            try {
                WeiboData.openid = response.getString("openid");
                WeiboData.access_token = response.getString("access_token");
                Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_LONG).show();
                startShare(message, shareType);
            } catch (JSONException e) {
                WeiboData.openid = "";
                WeiboData.access_token = "";
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError result) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_LONG).show();
        }

        /**
         * A cancelled login leaves WeiboData unchanged and shows nothing.
         */
        @Override
        public void onCancel() {

        }
    }
    
}
