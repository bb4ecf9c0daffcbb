/*
 * Runs a password-change form. A confirm tap runs validateInput, and only a passing result opens a
 * confirmation dialog whose two listeners receive this activity. As a DataCallback, the activity
 * shows a progress dialog in preExecute. dataCallback always removes that dialog and reacts only
 * to the edit-password endpoint, showing a toast for each status and closing the screen on
 * success.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavo.octopus.R;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.cache.DataRequestManager.DataCallback;
import com.fensavo.octopus.util.CommonUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener,DataCallback{
	private TextView leftText;
	private TextView titleText;
	EditText oldPasswordInput;
	EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button confirmButton;
	static final String className = UpdatePwdActivity.class.getName();
	
	
	/**
	 * 判断输入密码是否符合要求
	 * @return
	 */
	private boolean validateInput() {
		// All three fields are trimmed, so surrounding spaces don't count toward the 6-character
		// minimum or the equality checks.
		String oldPassword = oldPasswordInput.getText().toString().trim();
		String newPassword = newPasswordInput.getText().toString().trim();
		String confirmPassword = confirmPasswordInput.getText().toString().trim();
		boolean result = false;
		//旧密码是否不少于6位
		if("".equals(oldPassword)||oldPassword.length()<6){
			Toast.makeText(this.getApplicationContext(), getString(R.string.old_password),
					Toast.LENGTH_SHORT).show();
			return result;
		}
		if(newPassword.length()<6){
			Toast.makeText(this.getApplicationContext(), getString(R.string.login_mmerror),//新密码长度不少于6位
					Toast.LENGTH_SHORT).show();
			return result;
		}
		if(oldPassword.equals(newPassword)){//新旧密码是否相同
			Toast.makeText(this.getApplicationContext(), getString(R.string.consistent),
					Toast.LENGTH_SHORT).show();
			return result;
		}
		if(!newPassword.equals(confirmPassword)){//新密码和确认密码是否相同
			Toast.makeText(this.getApplicationContext(), getString(R.string.affirm_psw),
					Toast.LENGTH_SHORT).show();
			return result;
		}
		result = true;
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_updatepwd);
		initViews();
		initListeners();
	}

	@Override
	public void initViews() {
		super.initViews();
		//进入页面时隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		leftText = (TextView) findViewById(R.id.def_title_left_txt);
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(getString(R.string.return_));
		leftText.setBackgroundResource(R.drawable.top_left_button_click_selector);
		
		titleText = (TextView) findViewById(R.id.def_title_center_txt);
		titleText.setText(getString(R.string.mmxg));
		
		oldPasswordInput = (EditText) findViewById(R.id.text_psw1);
		newPasswordInput = (EditText) findViewById(R.id.text_psw2);
		confirmPasswordInput = (EditText) findViewById(R.id.text_psw3);
		confirmButton = (Button) findViewById(R.id.confirm_alter);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		confirmButton.setOnClickListener(this);
		// Both the confirm button and the back text go to onClick, which tells them apart by view
		// id.
		leftText.setOnClickListener(this);
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_alter:
			if(validateInput()){
				showUpdateDialog();
			}
			break;
		case R.id.def_title_left_txt:
			// The keyboard is closed before finish so it doesn't stay open over the previous
			// screen.
			CommonUtils.closeSoftInputMode(this);
			finish();
			break;
		default:
			break;
		}
	}
	
	
	private void showUpdateDialog() {
		showAlertDialog(getString(R.string.update_psw), new UpdatePwdConfirmListener(this),
				new UpdatePwdFinishListener(this));
	}

	@Override
	public void preExecute(String url, List<NameValuePair> nameValuePairs,
			String tag) {
		showProgressDialog(getString(R.string.present), true);
	}

	@Override
	public void dataCallback(boolean isTop, int statusCode, String info,
			String url, List<NameValuePair> nameValuePairs, String tag) {
		// The progress dialog is removed for every callback, including callbacks for URLs this
		// method otherwise ignores.
		removeProgressDialog();
		try {
			// The URL is matched with contains, so a request URL that carries extra text around
			// the endpoint still matches.
			if (url.contains("http://app.taskportal.example:8080/portalBridge/android/editPass.shtml")) {
				switch (statusCode) {
				// No-network and exception share the first failure message. An error status shows
				// the server's info, or a fallback when info is null. Any status not listed here
				// shows nothing.
				case Constants.QEQUEST_NO_NET:
				case Constants.QEQUEST_EXCEPTION:
					Toast.makeText(getApplicationContext(),getString(R.string.update_fail1), Toast.LENGTH_LONG).show();
					break;
				case Constants.QEQUEST_ERROR:
					Toast.makeText(getApplicationContext(), info==null?getString(R.string.update_fail2):info, Toast.LENGTH_LONG).show();
					break;
				case Constants.QEQUEST_SUCCEED:
					Toast.makeText(getApplicationContext(), getString(R.string.update_ok), Toast.LENGTH_LONG).show();
					CommonUtils.closeSoftInputMode(this);
					finish();
					break;
				}
			}
		} catch (Exception e) {
			// Any exception thrown above, such as from a null url, ends in the generic failure
			// toast instead of leaving the method.
			Toast.makeText(getApplicationContext(), getString(R.string.update_fail2), Toast.LENGTH_LONG).show();
		}
	}
}
