/*
 * Collects a username, a password and its confirmation, plus an invite code when no MID is preset,
 * then validates them and posts a registration request. A successful reply triggers an immediate
 * login with the same credentials. That login saves the details to ConfigPreferences, sets
 * AppGlobals.user and opens MainTabActivity; a failed login sends the user to LoginActivity
 * instead. Both replies come back through dataCallback, routed by exact URL match. The registering
 * flag blocks a second submit until the registration reply arrives, and the progress dialog from
 * preExecute stays up across the chained login until handleLoginResult removes it.
 */
package com.fensavo.octopus.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.encrypt.Md5Util;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.net.bean.User;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.service.LocalService;
import com.fensavo.octopus.service.ReportUploader;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.DeviceUtil;
import com.fensavo.octopus.util.MidUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DataRequestManager.DataCallback {
	private TextView titleLeftText, titleCenterText;
	private TextView regInfoLink;
	private EditText userNameInput, passwordInput, confirmPasswordInput, inviteCodeInput;
	private CheckBox agreeCheckBox;
	private Button registerButton;
	private View inviteCodeView;
	/**
	 * True between sending the registration request and handling its reply; onClick ignores the
	 * register button meanwhile.
	 */
	private boolean registering = false;

	private void submitRegister() {
		List<NameValuePair> registerParams = new ArrayList<NameValuePair>();
		registerParams.add(new BasicNameValuePair("uname", userNameInput.getText().toString().trim()));
		// The hash is taken from the trimmed confirmation field, which validateForm has already
		// checked is equal to the password.
		registerParams.add(new BasicNameValuePair("upwd", Md5Util.getMD5(confirmPasswordInput.getText().toString().trim().getBytes())));
		registerParams.add(new BasicNameValuePair("utype", "0"));
		// The invite code text goes out as MID. When MID is preset, initViews has already filled
		// this hidden field with it.
		registerParams.add(new BasicNameValuePair("MID", inviteCodeInput.getText().toString()));
		// registerType is "0" when the MID property is "-1", the case where the user typed an
		// invite code. Otherwise it is "1".
		if("-1".equals(MidUtils.getMIDProperty("MID"))){
	      registerParams.add(new BasicNameValuePair("registerType", "0"));
		} else {
	      registerParams.add(new BasicNameValuePair("registerType", "1"));
		}

		DataRequestManager.getInstance().loadData(this, "http://app.service.example:8080/appBridge/android/registerUser.shtml", registerParams);
		this.registering = true;
	}

	private void handleRegisterResult(boolean isTop, int statusCode, String value, String url, List<NameValuePair> postParams, String subActionKey) {
		try {
			// Cleared first for every status, so the user can submit again after an error.
			// Statuses not listed below do nothing else.
			registering = false;
			switch (statusCode) {
			case Constants.QEQUEST_NO_NET:
			case Constants.QEQUEST_EXCEPTION:
			case Constants.QEQUEST_ERROR:
				removeProgressDialog();
				// Shows the server's message when there is one, otherwise a local fallback text.
				String msg = value == null ? getString(R.string.register_error) : value;
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				break;
			case Constants.QEQUEST_SUCCEED:
				// Only the top-level reply goes on to login. The progress dialog stays open until
				// the login reply removes it.
				if (isTop) {
					CommonUtils.closeSoftInputMode(this);
					login();
				} else {
					removeProgressDialog();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void login(){
    // One timestamp string is both mixed into the password hash by getDataMD5 and sent as utime,
    // so the two values always agree.
    String cstime = String.valueOf(System.currentTimeMillis());
    List<NameValuePair> loginParams = new ArrayList<NameValuePair>();
    // The static User.userAccount is set before the request, whether or not login succeeds.
    User.userAccount = userNameInput.getText().toString().trim();
    loginParams.add(new BasicNameValuePair("uname", this.userNameInput.getText().toString().trim()));
    loginParams.add(new BasicNameValuePair("upwd", Md5Util.getDataMD5(this.passwordInput.getText().toString().trim(),cstime)));
    loginParams.add(new BasicNameValuePair("utype", "0"));
    loginParams.add(new BasicNameValuePair("utime", cstime));
    loginParams.add(new BasicNameValuePair("IMEI", DeviceUtil.getIMEI(AppGlobals.sMainContext)));
    loginParams.add(DeviceUtil.getValidate(this));
    DataRequestManager.getInstance().loadData(this, "http://app.service.example:8080/appBridge/android/login.shtml", loginParams);
	}
	
  private void handleLoginResult(boolean isTop, int statusCode, String value, String url, List<NameValuePair> postParams, String subActionKey) {
      try {
        removeProgressDialog();
        String msg;
        switch (statusCode) {
        case Constants.QEQUEST_SUCCEED:

          // 保存登录名
          // 保存账号密码
          ConfigPreferences.getInstance().setString("LOGIN_NAME", userNameInput.getText().toString().trim());
          ConfigPreferences.getInstance().setBoolean("IS_AUTO_LOGIN", true);
          // The stored password is the MD5 of the trimmed UTF-8 bytes. getBytes("UTF-8") can
          // throw, and the outer catch takes that exception after the earlier settings were
          // already saved.
          ConfigPreferences.getInstance().setString("LOGIN_PASS", Md5Util.getMD5(passwordInput.getText().toString().trim().getBytes("UTF-8")));
          AppGlobals.user = JSON.parseObject(value, User.class);
          // The id and token are saved only if the parsed user counts as logged in according to
          // AppGlobals.isLogin().
          if (AppGlobals.isLogin()) {
            ConfigPreferences.getInstance().setString("LOGIN_ID", AppGlobals.user.id);
            ConfigPreferences.getInstance().setString("LOGIN_TOKEN", AppGlobals.user.token);
          }
          // LocalService is started only when a stored LOGIN_ID other than the "-1" default
          // exists.
          if (!ConfigPreferences.getInstance().getString("LOGIN_ID", "-1").equals("-1")) {
            startService(new Intent(this, LocalService.class));
          }
          msg = "恭喜，" + userNameInput.getText().toString() + getString(R.string.login_ok);
          Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
          // 跳到会员主界面
          startActivity(new Intent(this, MainTabActivity.class));
          // Finishing removes registration from the back stack. The device info upload runs after
          // the finish call.
          this.finish();
          ReportUploader.uploadDeviceBaseInfo(this);
          break;

        case Constants.QEQUEST_NO_NET:
        case Constants.QEQUEST_EXCEPTION:
        case Constants.QEQUEST_ERROR:
          // Registration already succeeded at this point, so a failed login falls back to the
          // manual login screen.
          msg = value == null ? getString(R.string.login_back) : value;
          Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
          startActivity(new Intent(this, LoginActivity.class));
          this.finish();
          break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

	private boolean validateForm() {
		// result stays false. Each failed check shows a toast and returns it, and only passing
		// every check returns true. Checks run in order: name, password, match, invite code.
		boolean result = false;
		String userAccount = userNameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();

		// Lengths are tested on the untrimmed text, while submission trims. For example the name
		// "ab " meets the three-character minimum but is sent as "ab".
		if ("".equals(userAccount)) {
			Toast.makeText(getApplicationContext(), getString(R.string.login_yhmnull), Toast.LENGTH_LONG).show();
			return result;
		} else if(userAccount.length() < 3){
			Toast.makeText(getApplicationContext(), getString(R.string.login_yhmnum), Toast.LENGTH_LONG).show();
			return result;
		}
		
		if ("".equals(password)) {
			Toast.makeText(getApplicationContext(), getString(R.string.login_mmnull), Toast.LENGTH_LONG).show();
			return result;
		} else if(password.length() < 6){
			Toast.makeText(getApplicationContext(), getString(R.string.login_mmerror), Toast.LENGTH_LONG).show();
			return result;
		}
		
		// On a mismatch, focus moves back to the first password field.
		if (!password.equals(confirmPassword)) {
			Toast.makeText(getApplicationContext(), getString(R.string.register_mmbyz), Toast.LENGTH_LONG).show();
			passwordInput.requestFocus();
			return result;
		}
		
		// The invite code is checked only when its row is visible, which initViews arranges when
		// the MID property is "-1".
		if(inviteCodeView.getVisibility() == View.VISIBLE){
			if("".equals(inviteCodeInput.getText().toString())){
				Toast.makeText(getApplicationContext(), getString(R.string.register_nullcode), Toast.LENGTH_LONG).show();
				inviteCodeInput.requestFocus();
				return result;
			}
			// The regex runs first, so parseLong only sees 1 to 18 digits, which always fit in a
			// long. For example "0042" parses to 42 and must still be at least
			// Constants.INVITE_CODE.
			if(!inviteCodeInput.getText().toString().matches("\\d{1,18}") || Long.parseLong(inviteCodeInput.getText().toString()) < Constants.INVITE_CODE){
				Toast.makeText(getApplicationContext(), getString(R.string.register_errorcode), Toast.LENGTH_LONG).show();
				inviteCodeInput.requestFocus();
				return result;
			}
		}
		return !result;
	}

	public void dataCallback(boolean isTop, int statusCode, String value, String url, List<NameValuePair> postParams, String subActionKey) {
		// Routing uses exact URL equality, and other URLs are ignored.
		if ("http://app.service.example:8080/appBridge/android/registerUser.shtml".equals(url)) {
			handleRegisterResult(isTop, statusCode, value, url, postParams, subActionKey);
		} else if ("http://app.service.example:8080/appBridge/android/login.shtml".equals(url)) {
		    handleLoginResult(isTop, statusCode, value, url, postParams, subActionKey);
		}
	}

	@Override
	public void initListeners() {
		super.initListeners();
		registerButton.setOnClickListener(this);
		titleLeftText.setOnClickListener(this);
		agreeCheckBox.setOnCheckedChangeListener(this);
		regInfoLink.setOnClickListener(this);
	}

	@Override
	public void initViews() {
		super.initViews();
		titleLeftText = (TextView) findViewById(R.id.def_title_left_txt);
		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftText.setText(getString(R.string.return_));

		titleCenterText = (TextView) findViewById(R.id.def_title_center_txt);
		titleCenterText.setVisibility(View.VISIBLE);
		titleCenterText.setText(getString(R.string.btn_title_register));

		titleLeftText.setBackgroundResource(R.drawable.top_left_button_click_selector);
		
		regInfoLink = (TextView) findViewById(R.id.t_reginfo);
		regInfoLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 设置下划线样式
		regInfoLink.getPaint().setAntiAlias(true);

		userNameInput = (EditText) findViewById(R.id.register_userName);
		passwordInput = (EditText) findViewById(R.id.register_userPwd);
		confirmPasswordInput = (EditText) findViewById(R.id.register_userPwd2);
		inviteCodeInput = (EditText) findViewById(R.id.register_userCode);

		agreeCheckBox = (CheckBox) findViewById(R.id.register_info);
		registerButton = (Button) findViewById(R.id.register_in);
		
		// The button starts enabled before any check of agreeCheckBox; only later toggles of the
		// box change it.
		registerButton.setEnabled(true);
		agreeCheckBox.setOnCheckedChangeListener(this);
		
		inviteCodeView = findViewById(R.id.CodeView);
		// When MID is "-1" the user must type an invite code. Otherwise the row is hidden and the
		// preset MID is copied in, so submitRegister still sends it.
		if("-1".equals(MidUtils.getMIDProperty("MID"))){
			inviteCodeView.setVisibility(View.VISIBLE);
		} else {
			inviteCodeView.setVisibility(View.GONE);
			inviteCodeInput.setText(MidUtils.getMIDProperty("MID"));
		}
		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_register);

		// initViews must run before initListeners, which attaches to the fields it fills.
		this.initViews();
		this.initListeners();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the agreement disables registration and swaps the background; checking it
		// again restores both.
		if (isChecked) {
			registerButton.setEnabled(true);
			registerButton.setBackgroundResource(R.drawable.btn_userinfo);
		} else {
			registerButton.setEnabled(false);
			registerButton.setBackgroundResource(R.drawable.bt_bg_002);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.def_title_left_txt:
			finish();
			break;
		case R.id.register_in:
			// Clicks while a request is pending are ignored, and an invalid form never reaches
			// submitRegister.
			if (!this.registering && this.validateForm()) {
				this.submitRegister();
			}
			break;
		case R.id.t_reginfo:
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, RegisterInfoActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void preExecute(String url, List<NameValuePair> postParams, String subActionKey) {
		// The progress dialog is shown only for the registration request. The chained login reuses
		// it, and handleLoginResult closes it.
		if (url.equals("http://app.service.example:8080/appBridge/android/registerUser.shtml")) {
			showProgressDialog(getString(R.string.register_progress), false);
		}
	}

}
