/*
 * Signs a user in: checks the account name and password, posts them with a timestamp and device
 * identifiers, and on success stores the returned User in AppGlobals and the login details in
 * ConfigPreferences. On the next launch initParams reads those same preferences to prefill and
 * lock the account name, and to prefill the password when IS_AUTO_LOGIN was saved as true.
 * preExecute and dataCallback react only to the login URL, so other requests sent to this callback
 * are ignored. The register and find-password links open RegisterActivity and
 * FindPassWordActivity.
 */
package com.fensavo.octopus.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.encrypt.Md5Util;
import com.fensavo.octopus.net.bean.User;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.service.ReportUploader;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.ConstInfoLoader;
import com.fensavo.octopus.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity implements View.OnClickListener, DataRequestManager.DataCallback {
	private TextView titleText;
	private EditText userIdEdit, passwordEdit;
	private CheckBox rememberCheckBox;
	private Button registerButton;
	private String accountName, password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login);
		initViews();
		initListeners();
		// initParams writes into the views, so it has to run after initViews.
		initParams();
	}

	@Override
	public void initParams() {
		super.initParams();
		// A saved LOGIN_NAME puts the screen in returning-user mode: the account name is shown
		// read-only, and the register button is disabled with a different background.
		if (!ConfigPreferences.getInstance().getString("LOGIN_NAME", "").equals("")) {
			userIdEdit.setText(ConfigPreferences.getInstance().getString("LOGIN_NAME", ""));
			userIdEdit.setEnabled(false);
			userIdEdit.setFocusable(false);
			passwordEdit.setFocusable(true);
			registerButton.setEnabled(false);
			registerButton.setBackgroundResource(R.drawable.d_bt_bg_2_5_1);
			registerButton.setTextColor(Color.WHITE);
			// LOGIN_USER_PASS holds the typed password only if the remember box was checked at the
			// last successful login; otherwise it was saved as an empty string.
			if (ConfigPreferences.getInstance().getBoolean("IS_AUTO_LOGIN", false)) {
				passwordEdit.setText(ConfigPreferences.getInstance().getString("LOGIN_USER_PASS", ""));
			}
		}
		// Runs whether or not a saved account name exists.
		ConstInfoLoader.getConstInfo();
	}

	@Override
	public void initViews() {
		super.initViews();

		titleText = (TextView) findViewById(R.id.def_title_center_txt);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.btn_title_login));
		rememberCheckBox = (CheckBox) findViewById(R.id.login_RemUser);
		userIdEdit = (EditText) findViewById(R.id.login_userId);
		passwordEdit = (EditText) findViewById(R.id.login_userPwd);
		registerButton = (Button) findViewById(R.id.login_register);

		// Remember is on by default, so a successful login without unticking it sets IS_AUTO_LOGIN
		// to true.
		rememberCheckBox.setChecked(true);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		((Button) findViewById(R.id.login_submit)).setOnClickListener(this);
		((Button) findViewById(R.id.login_register)).setOnClickListener(this);
		((TextView) findViewById(R.id.login_unRemUser)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_submit:
			if (validateInput()) {
				String time = String.valueOf(System.currentTimeMillis());
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The static User.userAccount is set before the request goes out, so it holds the
				// entered name even if the login then fails.
				User.userAccount = userIdEdit.getText().toString().trim();
				list.add(new BasicNameValuePair("uname", userIdEdit.getText().toString().trim()));
				// The password goes to Md5Util.getDataMD5 with the same time string that is sent
				// as utime, so both values in one request come from a single currentTimeMillis
				// call.
				list.add(new BasicNameValuePair("upwd", Md5Util.getDataMD5(passwordEdit.getText().toString().trim(),
				        time)));
				list.add(new BasicNameValuePair("utype", "0"));
				list.add(new BasicNameValuePair("utime", time));
				list.add(new BasicNameValuePair("IMEI", DeviceUtil.getIMEI(AppGlobals.sMainContext)));
				list.add(DeviceUtil.getValidate(this));
				DataRequestManager.getInstance().loadData(this, "http://app.service.example:8080/appBridge/android/login.shtml", list);
			}
			break;
		case R.id.login_register:
			startActivity(new Intent().setClass(getApplicationContext(), RegisterActivity.class));
			break;
		case R.id.login_unRemUser:
			startActivity(new Intent().setClass(getApplicationContext(), FindPassWordActivity.class));
			break;
		}
	}

	/**
	 * Checks the raw text in order and stops at the first failure with one toast. The account name
	 * must be non-empty and at least 3 characters, and the password non-empty and at least 6. For
	 * example, "ab" fails the length check before the password is looked at. The method also fills
	 * accountName, which the success toast in dataCallback reuses.
	 */
	private boolean validateInput() {
		accountName = userIdEdit.getText().toString();
		password = passwordEdit.getText().toString();

		if ("".equals(accountName)) {
			Toast.makeText(getApplicationContext(), getString(R.string.login_yhmnull), Toast.LENGTH_LONG).show();
		} else if (accountName.length() < 3) {
			Toast.makeText(getApplicationContext(), getString(R.string.login_yhmnum), Toast.LENGTH_LONG).show();
		} else if ("".equals(password)) {
			Toast.makeText(getApplicationContext(), getString(R.string.login_mmnull), Toast.LENGTH_LONG).show();
		} else if (password.length() < 6) {
			Toast.makeText(getApplicationContext(), getString(R.string.login_mmerror), Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly instead of going to super; other keys get the
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void preExecute(String url, List<NameValuePair> list, String tag) {
		if (url.equals("http://app.service.example:8080/appBridge/android/login.shtml")) {
			showProgressDialog(getString(R.string.login_progress), false);
		}
	}

	@Override
	public void dataCallback(boolean isTop, int status, String data, String url, List<NameValuePair> list,
	        String tag) {
		if (url.equals("http://app.service.example:8080/appBridge/android/login.shtml")) {
			// Removed before the switch, so statuses without a case also close the dialog.
			removeProgressDialog();
			switch (status) {
			case Constants.QEQUEST_NO_NET:
				try {
					Toast.makeText(getApplicationContext(), getString(R.string.net_error), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.login_error), Toast.LENGTH_LONG)
					        .show();
				}
				break;
			case Constants.QEQUEST_EXCEPTION:
				try {
					Toast.makeText(getApplicationContext(), getString(R.string.login_error), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.login_error), Toast.LENGTH_LONG)
					        .show();
				}
				break;
			case Constants.QEQUEST_ERROR:
				try {
					Toast.makeText(getApplicationContext(), data == null ? getString(R.string.login_error) : data, Toast.LENGTH_LONG)
					        .show();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.login_error), Toast.LENGTH_LONG).show();
				}
				break;
			case Constants.QEQUEST_SUCCEED:
				try {
					CommonUtils.closeSoftInputMode(this);
					// Preferences are written one at a time inside the try. If a later step such
					// as JSON parsing throws, the values already written stay saved while the user
					// sees login_error.
					ConfigPreferences.getInstance().setString("LOGIN_NAME",
					        userIdEdit.getText().toString().trim());
					if (rememberCheckBox.isChecked()) {
						ConfigPreferences.getInstance().setBoolean("IS_AUTO_LOGIN", true);
						ConfigPreferences.getInstance().setString("LOGIN_PASS",
						        Md5Util.getMD5(passwordEdit.getText().toString().trim().getBytes("UTF-8")));
					} else {
						ConfigPreferences.getInstance().setBoolean("IS_AUTO_LOGIN", false);
						ConfigPreferences.getInstance().setString("LOGIN_PASS", "");
					}
					AppGlobals.user = JSON.parseObject(data, User.class);
					// The id, token and remembered password are stored only when
					// AppGlobals.isLogin accepts the parsed user.
					if (AppGlobals.isLogin()) {
						ConfigPreferences.getInstance().setString("LOGIN_ID", AppGlobals.user.id);
						ConfigPreferences.getInstance().setString("LOGIN_USER_PASS",
						        rememberCheckBox.isChecked() ? passwordEdit.getText().toString() : "");
						ConfigPreferences.getInstance().setString("LOGIN_TOKEN", AppGlobals.user.token);
					}
					Toast.makeText(getApplicationContext(),
					        "恭喜，" + accountName + getString(R.string.login_ok), Toast.LENGTH_LONG)
					        .show();
					finish();

					// finish only schedules the close, so the device info upload still runs from
					// this method after it.
					ReportUploader.uploadDeviceBaseInfo(LoginActivity.this);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.login_error), Toast.LENGTH_LONG)
					        .show();
				}
				break;
			}
		}
	}
}
