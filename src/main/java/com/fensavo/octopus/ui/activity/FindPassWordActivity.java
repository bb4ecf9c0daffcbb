/*
 * Starts password recovery from either a phone tab or an email tab. Each tab sends a username and
 * a contact to the same recovery endpoint, with type 0 for phone or 1 for email. initViews hands
 * the two tab titles and the two layouts to CommonButtonWidget in matching order, phone first. A
 * button click reads its own pair of fields, checks them with validateField, and only then calls
 * loadData. preExecute shows a progress dialog, and dataCallback removes it and reports the status
 * in a toast; the screen stays open after success.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavo.octopus.R;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.widget.CommonButtonWidget;
import com.fensavo.octopus.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPassWordActivity extends BaseActivity implements View.OnClickListener, DataRequestManager.DataCallback {
	private LinearLayout phoneLayout, emailLayout;
	private EditText usernameEdit, phoneEdit, emailEdit, username2Edit;
	private String username, phone, email, username2;
	private Button getSmsButton, verifyEmailButton;
	private CommonButtonWidget buttonWidget;
	private TextView leftTitleText, centerTitleText;
	/**
	 * Index 0 is the phone tab and index 1 the email tab, in the same order as the layouts passed
	 * to setFillView.
	 */
	private String[] tabTitles = { "手机", "邮箱" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_find_password);

		initViews();
		initListeners();
		initParams();
	}

	/**
	 * 检测
	 * 
	 * @param content
	 *            检测内容
	 * @param type
	 *            0--phone 1--email 2--username
	 * @return boolean
	 */
	private Boolean validateField(String content, int type) {
		// Starts as false, so a type code with no case falls through to default and fails without
		// a toast. Phone and email need non-empty text that passes the CommonUtils format check. A
		// username needs at least 3 characters counted untrimmed, so an empty username fails with
		// the length message, not an empty-field message.
		Boolean isTrue = false;
		switch (type) {
		case 0:
			if ("".equals(content)) {
				Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_LONG).show();
			} else {
				if (!CommonUtils.isMobile(content)) {
					Toast.makeText(getApplicationContext(), "手机号格式不正确", Toast.LENGTH_LONG).show();
				} else {
					isTrue = true;
				}
			}
			break;
		case 1:
			if ("".equals(content)) {
				Toast.makeText(getApplicationContext(), "邮箱不能为空", Toast.LENGTH_LONG).show();
			} else {
				if (!CommonUtils.isEmail(content)) {
					Toast.makeText(getApplicationContext(), "邮箱格式不正确", Toast.LENGTH_LONG).show();
				} else {
					isTrue = true;
				}
			}
			break;
		case 2:
			if (content.length() < 3) {
				Toast.makeText(getApplicationContext(), "用户名不能小于3位", Toast.LENGTH_LONG).show();
			} else {
				isTrue = true;
			}
			break;
		default:
			break;
		}
		return isTrue;
	}

	@Override
	public void initViews() {
		centerTitleText = (TextView) findViewById(R.id.def_title_center_txt);
		centerTitleText.setText(getString(R.string.btn_title_findpassword));
		leftTitleText = (TextView) findViewById(R.id.def_title_left_txt);
		phoneLayout = (LinearLayout) findViewById(R.id.find_phone_pwd);
		emailLayout = (LinearLayout) findViewById(R.id.find_email_pwd);
		leftTitleText.setVisibility(View.VISIBLE);
		leftTitleText.setText(getString(R.string.return_));
		leftTitleText.setBackgroundResource(R.drawable.top_left_button_click_selector);
		leftTitleText.setFocusable(true);
		buttonWidget = (CommonButtonWidget) findViewById(R.id.buttonWidget);
		buttonWidget.setButtonTitleText(tabTitles[0], tabTitles[1]);
		buttonWidget.setFillView(phoneLayout, emailLayout);

		usernameEdit = (EditText) findViewById(R.id.E_username);
		phoneEdit = (EditText) findViewById(R.id.E_phone);
		username2Edit = (EditText) findViewById(R.id.E_username2);
		emailEdit = (EditText) findViewById(R.id.E_email);

		getSmsButton = (Button) findViewById(R.id.B_getsms);
		verifyEmailButton = (Button) findViewById(R.id.B_yzmail);
	}

	@Override
	public void initListeners() {
		leftTitleText.setOnClickListener(this);
		getSmsButton.setOnClickListener(this);
		verifyEmailButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.def_title_left_txt:
			CommonUtils.closeSoftInputMode(this);
			finish();
			break;
		case R.id.B_getsms:
			username = usernameEdit.getText().toString();
			phone = phoneEdit.getText().toString();
			// The && short-circuits, so the username is checked first and the phone is not checked
			// or reported while the username is too short; each click shows at most one toast.
			if (validateField(username, 2) && validateField(phone, 0)) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("uname", username));
				list.add(new BasicNameValuePair("contact", phone));
				// Type 0 marks the phone path, and code is sent as -1 here; the email request
				// sends no code parameter.
				list.add(new BasicNameValuePair("type", "0"));
				list.add(new BasicNameValuePair("code", "-1"));
				DataRequestManager.getInstance().loadData(this, "http://app.service.example:8080/appBridge/android/findPass.shtml", list);
			}
			break;
		case R.id.B_yzmail:
			email = emailEdit.getText().toString();
			username2 = username2Edit.getText().toString();
			// Same order as the phone path: the second username field is checked first, then the
			// email format.
			if (validateField(username2, 2) && validateField(email, 1)) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("uname", username2));
				list.add(new BasicNameValuePair("contact", email));
				list.add(new BasicNameValuePair("type", "1"));
				DataRequestManager.getInstance().loadData(this, "http://app.service.example:8080/appBridge/android/findPass.shtml", list);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void preExecute(String url, List<NameValuePair> list, String tag) {
		// Shows the dialog that dataCallback dismisses before it looks at the status.
		showProgressDialog(getString(R.string.user_progress), true);
	}

	@Override
	public void dataCallback(boolean isTop, int status, String data, String url, List<NameValuePair> list,
	        String tag) {
		removeProgressDialog();
		switch (status) {
		// No network shows net_error. In every case the catch block falls back to the generic
		// failure text if showing the first toast throws.
		case Constants.QEQUEST_NO_NET:
			try {
				Toast.makeText(getApplicationContext(), getString(R.string.net_error), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "找回密码失败", Toast.LENGTH_LONG).show();
			}
			break;
		case Constants.QEQUEST_EXCEPTION:
			try {
				Toast.makeText(getApplicationContext(), "找回密码失败", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "找回密码失败", Toast.LENGTH_LONG).show();
			}
			break;
		case Constants.QEQUEST_ERROR:
			try {
				// An error status shows the server's response text when it is not null.
				Toast.makeText(getApplicationContext(), data == null ? "找回密码失败" : data, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "找回密码失败", Toast.LENGTH_LONG).show();
			}
			break;
		case Constants.QEQUEST_SUCCEED:
			try {
				// Success is reported only when isTop is true, and otherwise nothing is shown. In
				// both cases the activity stays open, and the user leaves through the back title
				// button.
				if (isTop) {
					Toast.makeText(getApplicationContext(), "密码找回成功，请注意查收信息", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "找回密码失败", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
