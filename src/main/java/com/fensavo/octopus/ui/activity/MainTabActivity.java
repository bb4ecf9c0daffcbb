/*
 * Hosts the app's five tabs in a TabHost that a bottom RadioGroup drives. On creation it registers
 * itself with AppManager and AppGlobals, asks the upgrade service for a newer version and starts
 * LocalService. A checked radio id maps to an activity class, and setTabByTag finds the tab whose
 * tag addTab built from that same class name. The version reply arrives in dataCallback and is
 * parsed in handleVersionInfo, which writes the shared Constants.UPDATE_CONTROL that
 * showUpdatePrompt and showDialog then read to pick their texts. onTouch on the second and third
 * buttons keeps logged-out users on their current tab and shows a login prompt instead.
 */
package com.fensavo.octopus.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.cache.AlarmDao;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.game.activity.GameMainActivity;
import com.fensavo.octopus.net.bean.UpdateVersion;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.service.LocalService;
import com.fensavo.octopus.ui.dialog.LoginPromptDialog;
import com.fensavo.octopus.util.AppManager;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.PackageUtils;
import com.fensavo.octopus.util.UsageTimer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainTabActivity extends TabActivity implements View.OnTouchListener,RadioGroup.OnCheckedChangeListener,DataRequestManager.DataCallback {

	/**
	 * Static flag that is set true at the end of onCreate and false again in onDestroy, so other
	 * code can tell whether the main tabs are running.
	 */
	public static boolean STARTAPP = false;
	private TabHost tabHost;
	private RadioGroup tabGroup;
	private RadioButton tab2Button, tab3Button;
	/**
	 * Created on the first touch that is blocked and reused afterwards, so this activity builds at
	 * most one login prompt.
	 */
	private LoginPromptDialog loginDialog = null;

	/**
	 * 检测是否有更新版本
	 */
	public void checkVersion() {
		// Sends the installed package version as the "version" parameter. The reply comes back
		// through dataCallback because this activity is passed as the callback.
		String version = PackageUtils.getVersion(this, getPackageName());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("version", version));
		DataRequestManager.getInstance().loadData(this, "http://app.service.example:8080/appBridge/android/upgrade.shtml", params);
	}

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean result = false;
    int keyCode = event.getKeyCode();
    int action = event.getAction();
    // A back press opens the exit confirmation (dialog id 0) and is not passed on, so false is
    // returned. The matching ACTION_UP and every other key go to the default dispatch.
    if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
      showDialog(0);
    } else {
      result = super.dispatchKeyEvent(event);
    }
    return result;
  }

  public void initListeners() {
    tabGroup.setOnCheckedChangeListener(this);
    // Only the second and third buttons get the login guard in onTouch; the other buttons switch
    // tabs freely.
    tab2Button.setOnTouchListener(this);
    tab3Button.setOnTouchListener(this);
  }

  public void initParams() {
    this.tabHost = getTabHost();
    // setup() runs before any tab is added. Each tab is tagged with its activity's class name,
    // which onCheckedChanged later looks up through setTabByTag.
    this.tabHost.setup();
    UsageTimer.setTime(this);
    this.addTab(new Intent(this, Tab1Activity.class));
    this.addTab(new Intent(this, GameMainActivity.class));
    this.addTab(new Intent(this, Tab3Activity.class));
    this.addTab(new Intent(this, Tab4Activity.class));
    this.addTab(new Intent(this, Tab5Activity.class));
  }

  public void initViews() {
    tabGroup = (RadioGroup) this.findViewById(R.id.def_guidebar);
    tab2Button = (RadioButton) this.findViewById(R.id.def_guide_btn2);
    tab3Button = (RadioButton) this.findViewById(R.id.def_guide_btn3);
  }

  /**
   * Maps the checked radio button to the activity class of its tab. An unknown id leaves the
   * current tab unchanged.
   */
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    switch (checkedId) {
    case R.id.def_guide_btn1:
      setTabByTag(Tab1Activity.class);
      break;
    case R.id.def_guide_btn2:
      setTabByTag(GameMainActivity.class);
      break;
    case R.id.def_guide_btn3:
      setTabByTag(Tab3Activity.class);
      break;
    case R.id.def_guide_btn4:
      setTabByTag(Tab4Activity.class);
      break;
    case R.id.def_guide_btn5:
      setTabByTag(Tab5Activity.class);
      break;
    default:
      break;
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ui_main_tab);
    AppManager.addActivity(this);
    AppGlobals.mMainTab = this;
    // Views must be looked up before initListeners attaches to them, and initParams builds the
    // TabHost that later tab switches rely on.
    initViews();
    initListeners();
    initParams();
    checkVersion();
    this.startService(new Intent(MainTabActivity.this, LocalService.class));
    STARTAPP = true;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case 0:
      // The exit text is formatted with the app name. Confirming goes to
      // MainTabExitDismissListener and cancelling to MainTabDismissListener, and both receive this
      // activity.
      String msg = getString(R.string.def_exit_info, getString(R.string.app_name));
      dialog = new AlertDialog.Builder(this).setTitle(R.string.def_exit_tip).setMessage(msg).setPositiveButton(R.string.def_exit_confirm, new MainTabExitDismissListener(this)).setNegativeButton(R.string.def_exit_cancel, new MainTabDismissListener(this)).create();
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    STARTAPP = false;
    // Closes the AlarmDao instance returned by newDBAlarm when the main tabs go away.
    AlarmDao.newDBAlarm(this).close();
    AppManager.removeActivity(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A stored upgrade reply is handled here only while pendingUpdate is set. The flag is cleared
    // first, so the same reply is not processed twice.
    if (updateInfo != null && pendingUpdate) {
      pendingUpdate = false;
      handleVersionInfo(updateInfo);
    }
    // A user whose isblack field equals "1" gets the notice on every resume. A null user or a null
    // field skips it.
    if(AppGlobals.user != null && AppGlobals.user.isblack != null && "1".equals(AppGlobals.user.isblack)){
    	showBlackUserNotice();
    }
    
  }

  /**
   * Raw body of the last upgrade reply, kept whatever its status code.
   */
  private String updateInfo = null;
  boolean pendingUpdate = false;

  @Override
  public void dataCallback(boolean isTop, int statusCode, String value, String url, List<NameValuePair> postParams,String subActionKey) {
    // Matched with contains rather than equals, so any callback URL that includes the upgrade
    // address is treated as the version reply.
    if (url.contains("http://app.service.example:8080/appBridge/android/upgrade.shtml")) {
      updateInfo = value;
      dispatchUpdateResult(statusCode, value);
    }
  }

  @Override
  public void preExecute(String url, List<NameValuePair> postParams,String subActionKey) {

  }

  private void handleVersionInfo(String value) {
    // A parse failure or a null field throws into the empty catch below, so a malformed reply
    // leaves UPDATE_CONTROL as it was and shows no prompt.
    try {
      UpdateVersion updateVersion = JSON.parseObject(value, UpdateVersion.class);
      // The version compared here is the stored "VERSION" preference (default "1.0"), not the
      // package version sent in checkVersion. Only a negative compareVersion result goes on.
      String version = ConfigPreferences.getInstance().getString("VERSION", "1.0");
      if (PackageUtils.compareVersion(version, updateVersion.newVersion) < 0) {
        // haveNewVersion and force are compared as the text "true". A force of "true" gives
        // UPDATE_QIANZHI and any other value gives UPDATE_KEXUAN. A missing or different
        // haveNewVersion gives UPDATE_NO, which shows nothing.
        if ("true".equals(updateVersion.haveNewVersion)) {
          if ("true".equals(updateVersion.force)) {
            Constants.UPDATE_CONTROL = Constants.UPDATE_QIANZHI;
          } else {
            Constants.UPDATE_CONTROL = Constants.UPDATE_KEXUAN;
          }
        } else {
          Constants.UPDATE_CONTROL = Constants.UPDATE_NO;
        }
        if (Constants.UPDATE_CONTROL == Constants.UPDATE_KEXUAN || Constants.UPDATE_CONTROL == Constants.UPDATE_QIANZHI) {
          // The prompt needs a non-empty url. The relative path is prefixed with the download
          // server base, so "/x.apk" becomes the base followed by "/x.apk".
          if (updateVersion.url != null && updateVersion.url.length() > 0) {
            updateVersion.url = "http://download.service.example:8083/upload" + updateVersion.url;
            showUpdatePrompt(updateVersion.url, updateVersion.newVersion, updateVersion.description);
          }
        }
      }
    } catch (Exception e) {

    }
  }

  private void dispatchUpdateResult(int statusCode, String value) {
    // Only QEQUEST_SUCCEED replies reach handleVersionInfo; a failed check is dropped without
    // notice.
    switch (statusCode) {
    case Constants.QEQUEST_SUCCEED:
      handleVersionInfo(value);
      break;
    }
  }

  public void showDialog(String msg, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
    String strUpdate;
    String strCancel;
    // The button labels depend on the UPDATE_CONTROL value set in handleVersionInfo, so that
    // method must run first.
    if (Constants.UPDATE_CONTROL == Constants.UPDATE_QIANZHI) {
      strUpdate = getString(R.string.update);
      strCancel = getString(R.string.no_update);
    } else {
      strUpdate = getString(R.string.alert_ok2);
      strCancel = getString(R.string.alert_cancel2);
    }
    // setCancelable(false) is applied to the dialog after it is shown, so the user has to pick one
    // of the two buttons.
    new android.app.AlertDialog.Builder(this).setTitle(R.string.alert_updata_title).setMessage(msg).setPositiveButton(strUpdate, positiveListener).setNegativeButton(strCancel, negativeListener).show().setCancelable(false);
  }

  private void showUpdatePrompt(String updateUrl, String newVersion, String description) {
    String updateString = null;
    // updateString stays null if UPDATE_CONTROL is neither value, but handleVersionInfo calls this
    // only for those two.
    if (Constants.UPDATE_CONTROL == Constants.UPDATE_KEXUAN) {
      updateString = getString(R.string.update_app);
    } else if (Constants.UPDATE_CONTROL == Constants.UPDATE_QIANZHI) {
      updateString = getString(R.string.force);
    }
    // The positive listener receives the full update url and the negative one receives newVersion.
    showDialog(updateString, new MainTabWebListener(this, updateUrl), new MainTabVersionListener(this, newVersion));
  }

  private void addTab(Intent intent) {
    // The tag is the target activity's fully qualified class name, for example
    // com.fensavo.octopus.game.activity.GameMainActivity. It matches Class.getName() in
    // setTabByTag, so both sides must keep using class names or the tags will not match.
    String tag = intent.getComponent().getClassName();
    TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(tag).setIndicator(tag).setContent(intent);
    this.tabHost.addTab(tabSpec);
  }

  public void setTabByTag(Class<?> tabClass) {
    String tag = tabClass.getName();
    this.tabHost.setCurrentTabByTag(tag);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (v.getId()) {
    case R.id.def_guide_btn2:
      // When logged out, the press is consumed and the login prompt is shown, dimmed behind at
      // 0.7. The radio button is therefore never checked and the tab does not change.
      if (!AppGlobals.isLogin() && event.getAction() == MotionEvent.ACTION_DOWN) {
        if (loginDialog == null) {
          loginDialog = new LoginPromptDialog(this, R.style.MyDialog);
          Window window = loginDialog.getWindow();
          WindowManager.LayoutParams lp = window.getAttributes();
          lp.dimAmount = 0.7f;
          window.setAttributes(lp);
          window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (!loginDialog.isShowing()) {
          loginDialog.show();
        }

        return true;
      }
      // The release is consumed too. Logged-in users fall through to return false and get normal
      // handling.
      if (!AppGlobals.isLogin() && event.getAction() == MotionEvent.ACTION_UP) {
        return true;
      }
      break;
    case R.id.def_guide_btn3:
      // Same guard as the second button, sharing the same login prompt instance.
      if (!AppGlobals.isLogin() && event.getAction() == MotionEvent.ACTION_DOWN) {
        if (loginDialog == null) {
          loginDialog = new LoginPromptDialog(this, R.style.MyDialog);
          Window window = loginDialog.getWindow();
          WindowManager.LayoutParams lp = window.getAttributes();
          lp.dimAmount = 0.7f;
          window.setAttributes(lp);
          window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (!loginDialog.isShowing()) {
          loginDialog.show();
        }

        return true;
      }
      if (!AppGlobals.isLogin() && event.getAction() == MotionEvent.ACTION_UP) {
        return true;
      }
      break;
    default:
      break;
    }
    return false;
  }
	
	AlertDialog noticeDialog;
	private void showBlackUserNotice(){
		// The positive button goes to MainTabExitListener. The dialog is built and shown, then
		// passed to setDialogShowing with false.
		noticeDialog = new AlertDialog.Builder(this).setTitle("系统公告").setMessage(R.string.black_user_msg).setPositiveButton("确定", new MainTabExitListener(this)).show();
		setDialogShowing(noticeDialog,false);
	}
	 /**
	  * Uses reflection to set the private mShowing field declared on the dialog's superclass, then
	  * calls dismiss while that field holds the given value. If the field cannot be found or set,
	  * the exception is ignored before dismiss runs, so the dialog stays shown.
	  */
	 void setDialogShowing(AlertDialog dialog, boolean isShowing) {
		    try {
		      //---get the Field---
		      Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
		      field.setAccessible(true);

		      //---set to the given flag---
		      field.set(dialog, isShowing);
		      dialog.dismiss();
		    } catch (Exception e) {
		      //IGNORE - Show dialog as normal
		    }
		  }

}
