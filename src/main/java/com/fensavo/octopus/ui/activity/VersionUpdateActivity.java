/*
 * Version screen. It shows the installed version, requests the current version's description at
 * start, and checks the server for an upgrade when the right title button is pressed. Both
 * requests go through DataRequestManager with this activity as the callback. preExecute picks a
 * progress message by URL, and dataCallback removes the dialog and routes the reply by URL.
 * Upgrade replies set the global Constants.UPDATE_CONTROL, and showUpdateDialog reads it to pick a
 * title, so dealRevUpdateMsg must set it before calling showUpdateDialog.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.UpdateVersion;
import com.fensavo.octopus.net.bean.VersionDescripBean;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener, DataRequestManager.DataCallback {

	private TextView leftTitleView, rightTitleView, titleView;
	private TextView instructionsView;
	private Button versionButton;

	@Override
	public void initListeners() {
		super.initListeners();
		leftTitleView.setOnClickListener(this);
		rightTitleView.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		super.initParams();
		String packageName = getPackageName();
		// The version string from PackageUtils is shown with a "V" prefix and is also sent as the
		// "version" parameter below.
		versionButton.setText("V" + PackageUtils.getVersion(this, packageName));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("version", PackageUtils.getVersion(this, packageName)));
		// This is the description request for the current version. Its reply is handled by
		// dealRevUpdateInstructions through dataCallback.
		DataRequestManager.getInstance().loadData(this, "http://app.taskportal.example:8080/portalBridge/android/currentVersion.shtml", params);
	}

	@Override
	public void initViews() {
		super.initViews();
		leftTitleView = (TextView) findViewById(R.id.def_title_left_txt);
		rightTitleView = (TextView) findViewById(R.id.def_title_right_txt);
		leftTitleView.setVisibility(View.VISIBLE);
		rightTitleView.setVisibility(View.VISIBLE);
		leftTitleView.setText(getString(R.string.close));
		rightTitleView.setText(getString(R.string.nline_update));
		leftTitleView.setBackgroundResource(R.drawable.top_right_button_click_selector);
		rightTitleView.setBackgroundResource(R.drawable.top_right_button_click_selector);

		titleView = (TextView) findViewById(R.id.def_title_center_txt);
		titleView.setText(getString(R.string.bbgx));
		instructionsView = (TextView) findViewById(R.id.instructions_txt);
		versionButton = (Button) findViewById(R.id.version_mun);
	}

	@Override
	public void onClick(View v) {
		// Only two views get this listener, so any click other than the right title button comes
		// from the left Close button and finishes the activity.
		if (v == rightTitleView) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("version", PackageUtils.getVersion(this, getPackageName())));
			DataRequestManager.getInstance().loadData(this, "http://app.taskportal.example:8080/portalBridge/android/upgrade.shtml", params);
		} else {
			finish();
		}
	}

    @Override
    public void preExecute(String url, List<NameValuePair> params, String tag) {
    	// The URL decides the spinner text: loading the description, or checking for a new
    	// version.
    	if(url.contains("http://app.taskportal.example:8080/portalBridge/android/currentVersion.shtml")){
    		showProgressDialog(getString(R.string.update_description),true);
    	}else{
    		showProgressDialog(getString(R.string.version_test),true);
    	}
    }

	@Override
	public void dataCallback(boolean isTop, int statusCode, String data, String url, List<NameValuePair> params, String tag) {
	    // The progress dialog is removed first, even for replies with isTop false, which are
	    // otherwise ignored.
	    removeProgressDialog();
		if(isTop){
			if(url.contains("http://app.taskportal.example:8080/portalBridge/android/upgrade.shtml")){
				switch (statusCode) {
				// No network, an exception and an error status share one failure message. Status
				// codes not listed are ignored.
				case Constants.QEQUEST_NO_NET:
				case Constants.QEQUEST_EXCEPTION:
				case Constants.QEQUEST_ERROR:
					showMessageDialog(getString(R.string.version_test_fail));
					break;
				case Constants.QEQUEST_SUCCEED:
					dealRevUpdateMsg(data);
					break;
				default:
					break;
			}
			}else if(url.contains("http://app.taskportal.example:8080/portalBridge/android/currentVersion.shtml")){
				switch (statusCode) {
				case Constants.QEQUEST_NO_NET:
				case Constants.QEQUEST_EXCEPTION:
				case Constants.QEQUEST_ERROR:
					showMessageDialog(getString(R.string.update_description_fail));
					// On failure, the description area also shows the failure text, so the screen
					// is not left blank after the popup is closed.
					instructionsView.setText(getString(R.string.update_description_fail));
					break;
				case Constants.QEQUEST_SUCCEED:
					dealRevUpdateInstructions(data);
					break;
				default:
					break;
			}
			}
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_version_update);
		initViews();
		initListeners();
		initParams();
    }
    
    public void dealRevUpdateInstructions(String data) {
    	try {
			VersionDescripBean descriptionBean = JSON.parseObject(data, VersionDescripBean.class);
			// The description is rendered as HTML, and a missing one shows the no_description
			// text. Any exception, such as malformed JSON, shows the failure dialog instead.
			if(descriptionBean.description!=null){
				instructionsView.setText(Html.fromHtml(descriptionBean.description));
			}else{
				instructionsView.setText(getString(R.string.no_description));
			}
		} catch (Exception e) {
			showMessageDialog(getString(R.string.update_description_fail));
		}
    }
    
    public void dealRevUpdateMsg(String data) {
    	try {
			UpdateVersion updateVersion = JSON.parseObject(data, UpdateVersion.class);
			// The flags are compared as the string "true". A new version with force "true" sets
			// UPDATE_QIANZHI, a new version with any other force value sets UPDATE_KEXUAN, and
			// anything else sets UPDATE_NO.
			if("true".equals(updateVersion.haveNewVersion)){ //有新版本
				if("true".equals(updateVersion.force)){
					Constants.UPDATE_CONTROL = Constants.UPDATE_QIANZHI;
				}else {
					Constants.UPDATE_CONTROL = Constants.UPDATE_KEXUAN;
				}
			}else{
				Constants.UPDATE_CONTROL = Constants.UPDATE_NO;
			}
			// The update dialog needs both a new version and a non-empty url. A new version
			// without a url is reported as "no new version".
			if((Constants.UPDATE_CONTROL==Constants.UPDATE_KEXUAN || Constants.UPDATE_CONTROL==Constants.UPDATE_QIANZHI) && updateVersion.url!=null && updateVersion.url.length()>0){
				//更新URL
				updateVersion.url = "http://download.taskportal.example:8083/upload" + updateVersion.url;
				showUpdateDialog(updateVersion.url,updateVersion.newVersion,updateVersion.description);
			}else{
				//已是最新版本 
				showMessageDialog(getString(R.string.no_new_version));
			}
		} catch (Exception e) {
			showMessageDialog(getString(R.string.version_test_fail));
		}
    }

	/**
	 * 展示版本更新对话框
	 */
	private void showUpdateDialog(String url, String updateVersion, String updateInfo) {
		String title = null;
		// title stays null if UPDATE_CONTROL holds neither value. The chosen string becomes the
		// dialog message, the url goes to the positive listener and the new version string to the
		// negative one.
		if (Constants.UPDATE_CONTROL == Constants.UPDATE_KEXUAN) {
			title = getString(R.string.update_app);
		} else if (Constants.UPDATE_CONTROL == Constants.UPDATE_QIANZHI) {
			title = getString(R.string.force);
		}
		showAlertDialog(title, new VersionUpdateWebListener(this, url), new VersionUpdateSkipListener(this, updateVersion));
	}

}
