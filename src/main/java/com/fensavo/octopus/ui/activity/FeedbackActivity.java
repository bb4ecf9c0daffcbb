/*
 * Collects product feedback with an optional phone and email, checks it, and posts it through
 * DataRequestManager with this activity as the callback. A submit click runs validateInput and
 * then loadData. preExecute shows a progress dialog, and dataCallback removes it and turns the
 * request status into a toast, closing the screen only on success. The user id and token come from
 * the global login state, or are -1 when nobody is logged in.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, DataRequestManager.DataCallback {
	
	private TextView leftTitleText, centerTitleText;
	private EditText feedbackEdit, phoneEdit, emailEdit;
	private Button submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_feedback);
		// initListeners attaches listeners to the views that initViews assigns, so the two calls
		// must stay in this order.
		initViews();
		initListeners();
		initParams();
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		leftTitleText = (TextView) findViewById(R.id.def_title_left_txt);
		leftTitleText.setVisibility(View.VISIBLE);
		leftTitleText.setText(getString(R.string.return_));
		leftTitleText.setBackgroundResource(R.drawable.top_left_button_click_selector);
		centerTitleText = (TextView) findViewById(R.id.def_title_center_txt);
		centerTitleText.setText(getString(R.string.cpfk));
		
		feedbackEdit = (EditText) findViewById(R.id.fankuixinxi);
		phoneEdit = (EditText) findViewById(R.id.phone_number);
		emailEdit = (EditText) findViewById(R.id.mailbox_number);
		submitButton = (Button) findViewById(R.id.submit_bug);
	}
	
	@Override
	public void initListeners() {
		super.initListeners();
		
		submitButton.setOnClickListener(this);
		leftTitleText.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit_bug:
			// Nothing is sent when validation fails, because validateInput has already shown the
			// reason.
			if (validateInput()){
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// All three values are trimmed, so a phone or email left blank is sent as an empty
				// string rather than left out.
				list.add(new BasicNameValuePair("suggestion", feedbackEdit.getText().toString().trim()));
				list.add(new BasicNameValuePair("phone", phoneEdit.getText().toString().trim()));
				list.add(new BasicNameValuePair("email", emailEdit.getText().toString().trim()));
				// A logged-out user can still submit: userId and token are both sent as -1, so the
				// request carries five parameters either way.
				if (AppGlobals.isLogin()){
					list.add(new BasicNameValuePair("userId", AppGlobals.user.id));
					list.add(new BasicNameValuePair("token", AppGlobals.user.token));
				} else {
					list.add(new BasicNameValuePair("userId", "-1"));
					list.add(new BasicNameValuePair("token", "-1"));
				}
				DataRequestManager.getInstance().loadData(this, "http://app.service.example:8080/appBridge/android/suggestion.shtml", list);
			}
			
			break;
		case R.id.def_title_left_txt:
			CommonUtils.closeSoftInputMode(this);
			finish();
			break;
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows one toast. The feedback must
	 * be non-blank after trimming. The phone and email are optional and only get a format check
	 * when they hold non-space text. For example, a phone of three spaces trims to length 0 and
	 * passes.
	 */
	private boolean validateInput() {
		String phone = phoneEdit.getText().toString();
		String email = emailEdit.getText().toString();
		if ("".equals(feedbackEdit.getText().toString().trim()) || feedbackEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.contentempty), Toast.LENGTH_SHORT).show();
		} else if( phone.trim().length() != 0 && !CommonUtils.isMobile(phone) ){
			Toast.makeText(getApplicationContext(), getString(R.string.toast_dh), Toast.LENGTH_SHORT).show();
		} else if( email.trim().length() != 0 && !CommonUtils.isEmail(email)){
			Toast.makeText(getApplicationContext(), getString(R.string.toast_yx), Toast.LENGTH_SHORT).show();
		}else {
			return true;
		}
		return false;
	}

	@Override
	public void preExecute(String url, List<NameValuePair> list, String tag) {
		showProgressDialog(getString(R.string.present), true);
	}

	@Override
	public void dataCallback(boolean isTop, int status, String data, String url, List<NameValuePair> list, String tag) {
		// The dialog is removed before the switch, so it goes away for every status, including any
		// status no case handles.
		removeProgressDialog();
		switch (status) {
		case Constants.QEQUEST_NO_NET:
		case Constants.QEQUEST_EXCEPTION:
			try {
				Toast.makeText(getApplicationContext(), getString(R.string.submit_fail_2), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.submit_fail), Toast.LENGTH_LONG).show();
			}
			break;
		case Constants.QEQUEST_ERROR:
			try {
				// For an error status the response text itself is shown, with submit_fail used
				// when it is null.
				Toast.makeText(getApplicationContext(), data == null ? getString(R.string.submit_fail) : data, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.submit_fail), Toast.LENGTH_LONG).show();
			}
			break;
		case Constants.QEQUEST_SUCCEED:
			try {
				Toast.makeText(getApplicationContext(), getString(R.string.submit_ok), Toast.LENGTH_LONG).show();
				CommonUtils.closeSoftInputMode(this);
				// The screen closes only on success; after any failure it stays open with the
				// typed text still in place.
				finish();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.submit_fail), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
