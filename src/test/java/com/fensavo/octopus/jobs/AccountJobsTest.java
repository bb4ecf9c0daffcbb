/*
 * Robolectric tests that walk the account screens as a user would: typing into fields, clicking
 * buttons, tapping list rows, and waiting on toasts, dialogs and the login flag while the main
 * looper delivers the server replies. Each test starts logged out, with first run off and VERSION
 * 1.1 stored, after TestHost has prepared the device and backend. The helpers at the top wrap
 * these steps. toast and dialog block, up to TestHost's timeout, until the exact text appears.
 */
package com.fensavo.octopus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.Screens;
import com.fensavo.octopus.TestHost;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.encrypt.Md5Util;
import com.fensavo.octopus.service.LocalService;
import com.fensavo.octopus.ui.activity.FindPassWordActivity;
import com.fensavo.octopus.ui.activity.LoginActivity;
import com.fensavo.octopus.ui.activity.MainTabActivity;
import com.fensavo.octopus.ui.activity.RegisterActivity;
import com.fensavo.octopus.ui.activity.RegisterInfoActivity;
import com.fensavo.octopus.ui.activity.UpdatePwdActivity;
import com.fensavo.octopus.ui.activity.VersionUpdateActivity;
import com.fensavo.octopus.ui.activity.WelcomeActivity;
import com.fensavo.octopus.util.ConfigPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: the start's auto-login, register, log in, find and change password, version update, exit. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Short access to the preferences singleton the app reads and writes.
	 */
	static ConfigPreferences prefs() {
		return ConfigPreferences.getInstance();
	}

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// Clears the in-memory login left by an earlier test, so each test starts logged out.
		AppGlobals.destroy();
		// not the first run, and the main tabs' offer of 1.1 was skipped before
		prefs().setBoolean("IS_FIRST_RUN", false);
		prefs().setString("VERSION", "1.1");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void toast(String text) throws InterruptedException {
		// Waits until the latest toast equals the text, then clears the record so a later call
		// cannot match this same toast again.
		TestHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static AlertDialog dialog(int messageId) throws InterruptedException {
		String message = RuntimeEnvironment.getApplication().getString(messageId);
		// Matches on the message string from resources, so the wait ends only for the intended
		// dialog and not for one shown earlier.
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button; its listener runs from the main looper. */
	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action) {
		// Down and up at the same point (1,1) with the same time make a plain tap for list rows.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	/** Taps row n of the personal centre (tab 5) and opens the screen it starts. */
	static Activity row(MainTabActivity main, int n, Class<? extends Activity> screen) {
		// Opens tab 5 through its button, then idles so the tab's activity exists before its list
		// is read.
		main.findViewById(R.id.def_guide_btn5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only rows that exist on screen, so n is a position among the visible
		// rows.
		View row = ((ListView) main.getCurrentActivity().findViewById(R.id.perlistview)).getChildAt(n);
		touch(row, MotionEvent.ACTION_DOWN);
		touch(row, MotionEvent.ACTION_UP);
		// Screens.next checks that the started activity has the expected class, then builds it.
		return Screens.next(screen);
	}

	@Test
	public void logInRememberedAndTheNextStartLogsInByItself() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Touching tab 3 while logged out shows a dialog whose login_load button leads to
		// LoginActivity.
		touch(main.findViewById(R.id.def_guide_btn3), MotionEvent.ACTION_DOWN);
		ShadowDialog.getLatestDialog().findViewById(R.id.login_load).performClick();
		Activity login = Screens.next(LoginActivity.class);
		type(login, R.id.login_userId, "demo");
		type(login, R.id.login_userPwd, "12345");
		// 12345 is refused with the login_mmerror text and 654321 with the server's
		// wrong-credentials toast. 123456 then logs in and the login screen finishes.
		login.findViewById(R.id.login_submit).performClick();
		toast(login.getString(R.string.login_mmerror));
		type(login, R.id.login_userPwd, "654321");
		login.findViewById(R.id.login_submit).performClick();
		toast("用户名或密码错误");
		type(login, R.id.login_userPwd, "123456");
		login.findViewById(R.id.login_submit).performClick();
		TestHost.waitFor(AppGlobals::isLogin);
		assertTrue(login.isFinishing());
		assertTrue(prefs().getBoolean("IS_AUTO_LOGIN", false));
		// With remember left on, the MD5 of the password, the plain password, the user id and the
		// token are all stored.
		assertEquals(Md5Util.getMD5("123456".getBytes()), prefs().getString("LOGIN_PASS", ""));
		assertEquals("123456", prefs().getString("LOGIN_USER_PASS", ""));
		assertEquals(AppGlobals.user.id, prefs().getString("LOGIN_ID", ""));
		assertEquals(AppGlobals.user.token, prefs().getString("LOGIN_TOKEN", ""));

		// the next start: the stored name and hash log in, the main tabs follow after the welcome's 3 s
		AppGlobals.destroy();
		// A new welcome screen with stored credentials starts LocalService and logs in by itself.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(LocalService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		TestHost.waitFor(AppGlobals::isLogin);
		// Nothing has started yet: the main tabs come only after the welcome delay that
		// Screens.next lets pass.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Screens.next(MainTabActivity.class);
	}

	@Test
	public void logInWithoutRememberKeepsNoPassword() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_userId, "demo");
		type(login, R.id.login_userPwd, "123456");
		((CheckBox) login.findViewById(R.id.login_RemUser)).performClick();
		login.findViewById(R.id.login_submit).performClick();
		TestHost.waitFor(AppGlobals::isLogin);
		assertFalse(prefs().getBoolean("IS_AUTO_LOGIN", true));
		// The default "x" shows the key was written as empty rather than left absent.
		assertEquals("", prefs().getString("LOGIN_USER_PASS", "x"));
	}

	@Test
	public void registerChecksTheFormAndLogsTheNewUserIn() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_register).performClick();
		Activity reg = Screens.next(RegisterActivity.class);
		reg.findViewById(R.id.t_reginfo).performClick();
		Activity info = Screens.next(RegisterInfoActivity.class);
		// The terms page is loaded as HTML data with a base URL. A length over 100 shows real
		// content arrived.
		assertTrue(shadowOf((WebView) info.findViewById(R.id.web_registerinfo)).getLastLoadDataWithBaseURL().data.length() > 100);
		info.findViewById(R.id.def_title_left_txt).performClick();
		assertTrue(info.isFinishing());
		// Reports the register screen as the top activity again now that the info screen has
		// finished.
		TestHost.setTop(reg.getComponentName());

		type(reg, R.id.register_userName, "demo");
		type(reg, R.id.register_userPwd, "abcdef");
		// Mismatched passwords give register_mmbyz and put focus back on the first password field.
		type(reg, R.id.register_userPwd2, "abcdeg");
		reg.findViewById(R.id.register_in).performClick();
		toast(reg.getString(R.string.register_mmbyz));
		assertTrue(reg.findViewById(R.id.register_userPwd).isFocused());
		type(reg, R.id.register_userPwd2, "abcdef");
		// The code 100 is refused, then a 20-digit code is refused too. 8848 passes the form, and
		// the server then answers that demo is taken.
		type(reg, R.id.register_userCode, "100");
		reg.findViewById(R.id.register_in).performClick();
		toast(reg.getString(R.string.register_errorcode));
		assertTrue(reg.findViewById(R.id.register_userCode).isFocused());
		type(reg, R.id.register_userCode, "88480000000000000000");
		reg.findViewById(R.id.register_in).performClick();
		toast(reg.getString(R.string.register_errorcode));
		type(reg, R.id.register_userCode, "8848");
		reg.findViewById(R.id.register_in).performClick();
		toast("该用户名已被注册");

		type(reg, R.id.register_userName, "newbie");
		reg.findViewById(R.id.register_in).performClick();
		// A new name registers and logs in with the code kept on the user. It stores the id,
		// starts LocalService and opens the main tabs while the register screen finishes.
		toast("恭喜，newbie" + reg.getString(R.string.login_ok));
		assertEquals("8848", AppGlobals.user.midcode);
		assertEquals(AppGlobals.user.id, prefs().getString("LOGIN_ID", ""));
		assertEquals(LocalService.class.getName(), shadowOf(reg).getNextStartedService().getComponent().getClassName());
		Screens.next(MainTabActivity.class);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void findPasswordByPhoneOrByEmail() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_unRemUser).performClick();
		Activity find = Screens.next(FindPassWordActivity.class);
		type(find, R.id.E_username, "demo");
		// A phone number that does not belong to demo is refused; 13800138000 matches.
		type(find, R.id.E_phone, "13900000000");
		find.findViewById(R.id.B_getsms).performClick();
		toast("手机号码与账号不符");
		type(find, R.id.E_phone, "13800138000");
		find.findViewById(R.id.B_getsms).performClick();
		toast("密码找回成功，请注意查收信息");

		// The second title tab swaps in the email form.
		find.findViewById(R.id.tv_button_title_2).performClick();
		assertEquals(View.VISIBLE, find.findViewById(R.id.find_email_pwd).getVisibility());
		type(find, R.id.E_username2, "demo");
		type(find, R.id.E_email, "demo@example.com");
		find.findViewById(R.id.B_yzmail).performClick();
		toast("密码找回成功，请注意查收信息");
	}

	@Test
	public void changePasswordChecksTheOldOneOnTheServer() throws Exception {
		// Screens.logIn makes sure the account exists, so the old password is known to be 123456.
		Screens.logIn("changer", "123456");
		// Row 3 of the personal centre opens UpdatePwdActivity.
		Activity pwd = row(Robolectric.buildActivity(MainTabActivity.class).setup().get(), 3, UpdatePwdActivity.class);
		type(pwd, R.id.text_psw1, "654321");
		type(pwd, R.id.text_psw2, "abcdef");
		type(pwd, R.id.text_psw3, "abcdef");
		pwd.findViewById(R.id.confirm_alter).performClick();
		// Confirming shows the update_psw dialog. Its positive button sends the change, which is
		// refused while the old password is wrong.
		press(dialog(R.string.update_psw), DialogInterface.BUTTON_POSITIVE);
		toast("原密码错误");
		type(pwd, R.id.text_psw1, "123456");
		pwd.findViewById(R.id.confirm_alter).performClick();
		press(dialog(R.string.update_psw), DialogInterface.BUTTON_POSITIVE);
		toast(pwd.getString(R.string.update_ok));
		assertTrue(pwd.isFinishing());
	}

	@Test
	public void versionUpdateIsOfferedAndAForcedOneMustBeTaken() throws Exception {
		// A stored VERSION of 1.0 is below the offered 1.1, so the main tabs offer the update on
		// start.
		prefs().setString("VERSION", "1.0");
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		press(dialog(R.string.update_app), DialogInterface.BUTTON_POSITIVE);
		// Accepting opens the APK address by ACTION_VIEW.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://download.service.example:8083/upload/apk/com.fensavo.octopus-1.1.apk", view.getDataString());
		// back from the browser it asks again; "skip" keeps it from asking later
		tabs.pause().resume();
		press(dialog(R.string.update_app), DialogInterface.BUTTON_NEGATIVE);
		// Skipping stores the offered version, so that version is not offered again.
		assertEquals("1.1", prefs().getString("VERSION", ""));

		// an older install: the version screen describes it, and its check offers a forced update
		shadowOf(tabs.get().getPackageManager()).getInternalMutablePackageInfo(tabs.get().getPackageName()).versionName = "0.9";
		Activity version = row(tabs.get(), 4, VersionUpdateActivity.class);
		// The instructions text begins with the installed version set just above.
		TestHost.waitFor(() -> ((TextView) version.findViewById(R.id.instructions_txt)).getText().toString().startsWith("0.9："));
		version.findViewById(R.id.def_title_right_txt).performClick();
		// Declining a forced update finishes both the version screen and the main tabs.
		press(dialog(R.string.force), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(version.isFinishing() && tabs.get().isFinishing());
	}

	@Test
	public void versionNamesAreComparedPartByPart() throws Exception {
		// the offer of 1.9 was skipped before, and the stand-in's newest release is now 1.10
		DownloadJobsTest.catalogue("version.json", "\"1.1\"", "\"1.10\"");
		try {
			prefs().setString("VERSION", "1.9");
			Robolectric.buildActivity(MainTabActivity.class).setup();
			// Waiting for the offer expects 1.10 to count as newer than the stored 1.9. Comparing
			// part by part as numbers gives this (10 > 9), but comparing as decimals would not
			// (1.10 < 1.9).
			dialog(R.string.update_app);
		} finally {
			// The property is JVM-wide, so it is cleared in finally even when the wait fails.
			System.clearProperty("stub.data");
		}
	}

	@Test
	public void backAsksBeforeExitAndABlacklistedUserCanOnlyExit() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button keeps the tabs open. After another back, the positive button of this
		// dialog finishes them.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());

		Screens.logIn("blocked", "123456");
		MainTabActivity blocked = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// A login as the blocked account leads to black_user_msg on the main tabs. Its positive
		// button finishes the tabs and logs the user out.
		press(dialog(R.string.black_user_msg), DialogInterface.BUTTON_POSITIVE);
		assertTrue(blocked.isFinishing());
		assertFalse(AppGlobals.isLogin());
	}
}
