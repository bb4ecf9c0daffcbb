/*
 * Base class for the app's activities. It passes each instance to AppManager on create and
 * destroy, and offers helpers for alert dialogs. It manages one progress dialog, held in a static
 * field that every subclass shares, and dismisses it whenever any activity pauses. initViews,
 * initParams and initListeners are empty hooks that subclasses override and call themselves.
 */
package com.fensavo.octopus.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fensavo.octopus.R;
import com.fensavo.octopus.util.AppManager;

public abstract class BaseActivity extends Activity {

	/**
	 * Because this field is static, one dialog reference is shared by all activities. Each new
	 * showProgressDialog replaces it, and the dialog stays bound to the activity that built it.
	 */
	private static ProgressDialog progressDialog = null;
	
	/** 普通信息提示对话框 */
	protected final void showMessageDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);
		builder.setMessage(message);
		builder.setTitle(getString(R.string.alert_title));
		builder.setPositiveButton(getString(R.string.alert_ok),new DismissDialogListener(this));
		builder.create().show();
	}
	
	public void initListeners() {}

	public void initParams() {}

	public void initViews() {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		AppManager.addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();	
		// A progress dialog is dismissed whenever an activity pauses, so a request still running
		// when the user leaves shows no spinner on return.
		removeProgressDialog();	
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}

	@Override
	protected void onStart() {
	    super.onStart();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	/**
	 * 移除进度条对话框。
	 */
	public final void removeProgressDialog() {
		// The reference is kept after dismissal, so the next showProgressDialog sees that it is
		// not showing and builds a fresh dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Either listener may be null. A null listener on an AlertDialog button just closes the dialog
	 * when that button is pressed.
	 */
	public final void showAlertDialog(String msg, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setInverseBackgroundForced(true);
	    builder.setMessage(msg);
	    builder.setTitle(getString(R.string.alert_title));
	    builder.setPositiveButton(getString(R.string.alert_ok), positive);
	    builder.setNegativeButton(getString(R.string.alert_cancel), negative);
	    builder.create().show();
	}

	/**
	 * 显示进度条对话框，通常在开始连接网络之前创建和显示。
	 * @param msg - 对话框显示的消息文本
	 * @param cancelable - 是否可以取消对话框
	 */
	public final void showProgressDialog(String msg, boolean cancelable) {
		// If a dialog is already showing, the call does nothing, so the first call's message and
		// cancelable flag stay in effect.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
		}
	}
}
