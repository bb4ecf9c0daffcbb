/*
 * Robolectric tests for the personal-centre screens: the row list and its login gate, profile view
 * and edit with the birthday wheels and the label picker, feedback checks, help pages, wealth
 * icons and share targets. Tests log in through Screens, build each screen from the intent
 * Screens.started gives back, and hand results back with receiveResult, so each round trip runs
 * without a real activity stack. setUp clears the logged-in user and turns on real spinner
 * selection, and tearDown removes that system property so it does not outlast the class. texts()
 * flattens the visible texts of a view tree into one string, so whole screens are compared in one
 * assertion.
 */
package com.fensavo.octopus.jobs;

import static com.fensavo.octopus.Screens.started;
import static com.fensavo.octopus.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.Screens;
import com.fensavo.octopus.TestHost;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.net.bean.User;
import com.fensavo.octopus.ui.activity.DownloadActivity;
import com.fensavo.octopus.ui.activity.EditLabelActivity;
import com.fensavo.octopus.ui.activity.ExcRecordActivity;
import com.fensavo.octopus.ui.activity.FeedbackActivity;
import com.fensavo.octopus.ui.activity.MainTabActivity;
import com.fensavo.octopus.ui.activity.RuleDescriptionActivity;
import com.fensavo.octopus.ui.activity.ShareActivity;
import com.fensavo.octopus.ui.activity.UpdatePwdActivity;
import com.fensavo.octopus.ui.activity.UseHelpActivity;
import com.fensavo.octopus.ui.activity.UserInfoActivity;
import com.fensavo.octopus.ui.activity.UserInfoMainActivity;
import com.fensavo.octopus.ui.activity.VersionUpdateActivity;
import com.fensavo.octopus.ui.dialog.LoginPromptDialog;
import com.fensavo.octopus.ui.dialog.ShareDialog;
import com.fensavo.octopus.ui.dialog.datedlg.WheelView;
import com.fensavo.octopus.ui.share.WebViewActivity;
import com.fensavo.octopus.ui.share.WeiboData;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The personal-centre jobs (issue 9), against the stand-in backend and share services. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// each test a new run: nobody logged in; spinners tell their selection after layout, as on a device
		AppGlobals.destroy();
		// System properties outlive a test, hence the matching clearProperty in tearDown.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The main screen's tab with this radio button. */
	private static Activity tab(int button) {
		// A fresh main screen on each call; the click switches tabs, and idling lets the switch
		// finish before the tab's activity is read from the LocalActivityManager.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static View row(AdapterView<?> list, int i) {
		// A null convertView makes the adapter build a new row each call, not the one on screen,
		// so clicks reach the listeners set up in getView.
		return list.getAdapter().getView(i, null, list);
	}

	/** The visible texts under the view, each followed by a space. */
	private static String texts(View v) {
		// Depth-first: an invisible or gone view adds nothing, nor does anything under it.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Only non-empty texts count, each followed by a space: children showing A, empty and B
		// give "A B ".
		String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + " " : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	private static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idling runs whatever the button's handler posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		// Idling first shows toasts posted by background callbacks; with no toast the result is
		// null.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static UserInfoActivity editProfile(String name) throws Exception {
		Screens.logIn(name, "123456");
		// The edit screen is built only after the constant info loaded after login has arrived.
		TestHost.waitFor(() -> AppGlobals.mConstInfo != null);
		return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
	}

	private static WheelView wheel(int id) {
		return (WheelView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Drags the wheel to its end; its last item's text. */
	private static String lastItem(View wheel) {
		// A down at y 5000 followed by a move to y 0 drags the wheel 5000 pixels up, past its end.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 5000, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 0, 0));
		return texts(wheel).trim();
	}

	@Test
	public void personalCentreRowsOpenTheirScreensTheFirstFourOnlyLoggedIn() throws Exception {
		// Ordered as the rows: index i is the screen row i opens.
		Class<?>[] screens = { UserInfoMainActivity.class, DownloadActivity.class, ExcRecordActivity.class,
				UpdatePwdActivity.class, VersionUpdateActivity.class, FeedbackActivity.class, UseHelpActivity.class };
		ListView rows = (ListView) tab(R.id.def_guide_btn5).findViewById(R.id.perlistview);
		assertEquals("基本资料 我的任务 兑换记录 修改密码 版本更新 意见反馈 使用帮助 ", texts(rows));
		for (int i = 0; i < 7; i++) {
			assertTrue(row(rows, i).findViewById(R.id.perimg).getBackground() != null);
			tap(row(rows, i));
			Intent opened = started();
			// While logged out the first four rows start nothing and show the login prompt, which
			// is dismissed so the next row's dialog is the latest.
			if (i < 4) {
				assertNull(opened);
				assertTrue(ShadowDialog.getLatestDialog() instanceof LoginPromptDialog);
				ShadowDialog.getLatestDialog().dismiss();
			} else {
				assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			}
		}
		Screens.logIn("pc_rows", "123456");
		// Takes the intent left by the login, so each call in the loop returns that row's intent.
		started();
		for (int i = 0; i < 4; i++) {
			tap(row(rows, i));
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void profileViewShowsTheFieldsLookedUpLevelAndLabels() throws Exception {
		Screens.logIn("pc_view", "123456");
		TestHost.waitFor(() -> AppGlobals.mConstInfo != null);
		tap(row((ListView) tab(R.id.def_guide_btn5).findViewById(R.id.perlistview), 0));
		Activity view = Screens.next(UserInfoMainActivity.class);
		assertEquals("返回 个人资料 编辑 白银 昵称 小李 性别 女 生日 1992/02/29 星座 双鱼座 生肖 猴 手机 13912345678 邮箱 pc@example.com "
				+ "省份 广东 城市 深圳 职业 工程师 音乐 摄影 ", texts(view.findViewById(android.R.id.content)));
		// The level image loads after the texts, so it is waited for.
		TestHost.waitFor(() -> ((ImageView) view.findViewById(R.id.i_LEVEL_IMAGE)).getDrawable() != null);
	}

	@Test
	public void profileEditSavesFieldsBirthdayAndLabelsAndCompletesTheProfile() throws Exception {
		Screens.logIn("pc_edit", "123456");
		TestHost.waitFor(() -> AppGlobals.mConstInfo != null);
		Robolectric.buildActivity(UserInfoMainActivity.class).setup().get().findViewById(R.id.def_title_right_txt).performClick();
		Activity edit = Screens.next(UserInfoActivity.class);
		((EditText) edit.findViewById(R.id.i_NICK_NAME)).setText("阿明");
		((EditText) edit.findViewById(R.id.i_PHONE)).setText("13700001111");
		((EditText) edit.findViewById(R.id.i_EMAIL)).setText("ming@example.com");
		((Spinner) edit.findViewById(R.id.i_SEX)).setSelection(1);
		((Spinner) edit.findViewById(R.id.i_sheng)).setSelection(2);
		// Idling lets the province change refill the city spinner before its first item is read.
		shadowOf(Looper.getMainLooper()).idle();
		Spinner city = (Spinner) edit.findViewById(R.id.i_shi);
		assertEquals("成都", city.getItemAtPosition(0));
		city.setSelection(1);
		((Spinner) edit.findViewById(R.id.i_PROFESSION_NAME)).setSelection(1);

		edit.findViewById(R.id.i_BIRTHDAY).performClick();
		// The year wheel's index is the year minus 1901, here 87; month index 6 and day index 14
		// are zero-based, giving July 15th as asserted below.
		wheel(R.id.def_three_tab_inputlayout_wheellayout_year).setCurrentItem(1988 - 1901);
		wheel(R.id.def_three_tab_inputlayout_wheellayout_month).setCurrentItem(6);
		wheel(R.id.def_three_tab_inputlayout_wheellayout_day).setCurrentItem(14);
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1988年7月15日", ((TextView) edit.findViewById(R.id.i_BIRTHDAY)).getText().toString());

		// labels: all hobbies 12 a page under the dots; a bottom tap adds, a top tap removes, save asks
		edit.findViewById(R.id.btn_edit_label).performClick();
		Intent toLabels = started();
		EditLabelActivity labels = Robolectric.buildActivity(EditLabelActivity.class, toLabels).setup().get();
		ViewPager pages = (ViewPager) labels.findViewById(R.id.gallery_choose_label);
		// Two pages, each with its dot in the indicator.
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) labels.findViewById(R.id.page_indicator)).getChildCount());
		GridView page = (GridView) pages.getChildAt(0);
		// Taps the first three labels of page one; the tap on the first chosen label at the top
		// removes it, leaving two.
		for (int i = 0; i < 3; i++) {
			row(page, i).findViewById(R.id.btn_label).performClick();
		}
		GridView top = (GridView) labels.findViewById(R.id.gv_show_label);
		tap(row(top, 0).findViewById(R.id.tv_label_text));
		assertEquals("音乐 电影 ", texts(row(top, 0)) + texts(row(top, 1)));
		// A volume key does not close the label screen.
		labels.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(labels.isFinishing());
		labels.findViewById(R.id.def_title_right_txt).performClick();
		assertEquals("标签已修改,是否保存？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The label screen's result goes back to the edit screen as its activity result.
		shadowOf(edit).receiveResult(toLabels, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
		TestHost.setTop(edit.getComponentName());

		edit.findViewById(R.id.def_title_left_txt).performClick();
		assertEquals("你的资料未保存，是否退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button keeps the unsaved edit screen open.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		edit.findViewById(R.id.def_title_right_txt).performClick();
		// Saving marks the profile complete, which shows the right title text on the home tab.
		TestHost.waitFor(() -> AppGlobals.user.is_complete);
		assertEquals("保存成功", toast());
		Activity home = ((MainTabActivity) Screens.next(MainTabActivity.class)).getLocalActivityManager().getCurrentActivity();
		assertEquals(View.VISIBLE, home.findViewById(R.id.def_title_right_txt_02).getVisibility());

		// A fresh login reads the profile back, so the values below come from the saved copy
		// rather than from memory.
		AppGlobals.destroy();
		Screens.logIn("pc_edit", "123456");
		assertTrue(AppGlobals.user.is_complete);
		User u = AppGlobals.user;
		assertEquals("阿明 13700001111 ming@example.com 0 1988-7-15 8 6 2 [2, 3]", u.nick_name + " " + u.phone + " " + u.email + " " + u.sex
				+ " " + u.birthday + " " + u.shengxiao + " " + u.cityId + " " + u.profession_id + " " + u.hobbiesList.stream().map(h -> h.id).toList());
	}

	@Test
	public void theDayWheelHasTheDaysOfTheChosenMonthAndYear() throws Exception {
		UserInfoActivity edit = editProfile("pc_view");
		edit.findViewById(R.id.i_BIRTHDAY).performClick();
		WheelView year = wheel(R.id.def_three_tab_inputlayout_wheellayout_year);
		// Month index 1 is February; the year is set after it so the day wheel recounts on the
		// year change.
		wheel(R.id.def_three_tab_inputlayout_wheellayout_month).setCurrentItem(1);
		View day = wheel(R.id.def_three_tab_inputlayout_wheellayout_day);
		year.setCurrentItem(1992 - 1901);
		// 1992 is a leap year, so February ends on the 29th; 1993 ends on the 28th.
		assertEquals("29日", lastItem(day));
		year.setCurrentItem(1993 - 1901);
		assertEquals("28日", lastItem(day));
	}

	@Test
	public void aProfileWithAWrongPhoneNumberIsRefusedBeforeAnyRequest() throws Exception {
		UserInfoActivity edit = editProfile("pc_view");
		// Dialogs shown so far, to check below that no progress dialog was added.
		int dialogs = ShadowDialog.getShownDialogs().size();
		EditText phone = (EditText) edit.findViewById(R.id.i_PHONE);
		// Ten digits, one short of a mobile number.
		phone.setText("1391234567");
		edit.findViewById(R.id.def_title_right_txt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("手机格式不正确！", String.valueOf(phone.getError()));
		// no progress dialog: nothing was sent
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void feedbackNeedsTextChecksPhoneAndEmailThenIsSent() throws Exception {
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View submit = feedback.findViewById(R.id.submit_bug);
		// Each step gives content, phone, email and the expected toast; the checks run in that
		// order, so each step fixes only the field the previous one failed on.
		String[][] steps = { { "", "", "", "反馈内容不能为空" }, { "很好用", "12345", "", "请输入正确的手机号码" },
				{ "很好用", "13800001111", "x@y", "请输入正确的邮箱地址" }, { "很好用", "13800001111", "x@y.com", "提交成功，感谢您的反馈" } };
		for (String[] s : steps) {
			((EditText) feedback.findViewById(R.id.fankuixinxi)).setText(s[0]);
			((EditText) feedback.findViewById(R.id.phone_number)).setText(s[1]);
			((EditText) feedback.findViewById(R.id.mailbox_number)).setText(s[2]);
			submit.performClick();
			TestHost.waitFor(() -> s[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		// A successful send closes the feedback screen.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void helpRowsAndMyWealthIconsOpenTheirPages() throws Exception {
		// Each expected text is the page title followed by the start of its body, in row order.
		String[] pages = { "产品介绍 本应用", "金币规则 完成任务", "兑换规则 在“兑换专区”", "等级规则 等级", "鸭蛋道具 鸭蛋", "其他说明 系统公告" };
		ListView rows = (ListView) Robolectric.buildActivity(UseHelpActivity.class).setup().get().findViewById(R.id.help_list_view);
		assertEquals(6, rows.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			tap(row(rows, i));
			Activity page = Robolectric.buildActivity(RuleDescriptionActivity.class, started()).setup().get();
			String shown = texts(page.findViewById(R.id.def_title_center_txt)) + texts(page.findViewById(R.id.rulesLinearLayout));
			assertTrue(shown, shown.startsWith(pages[i]));
		}
		Screens.logIn("pc_help", "123456");
		Activity wealth = tab(R.id.def_guide_btn3);
		// Pairs of icon id and the TYPE extra the page it opens receives.
		int[][] icons = { { R.id.iv_personal_wealth, 1 }, { R.id.btn_gradedetails, 3 }, { R.id.tv_current_yadan_count, 4 } };
		for (int[] icon : icons) {
			wealth.findViewById(icon[0]).performClick();
			assertEquals(icon[1], started().getIntExtra("TYPE", -1));
		}
	}

	/** Opens the share target at this grid position of a ShareDialog on the home tab and presses 分享. */
	private static ShareActivity share(int position) {
		ShareDialog dialog = new ShareDialog(tab(R.id.def_guide_btn1), R.style.MyDialog, "一起来赚金币");
		dialog.show();
		GridView grid = (GridView) dialog.findViewById(R.id.gridview);
		// The position is used as both the item position and its id.
		grid.performItemClick(row(grid, position), position, position);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started()).setup().get();
		// The right title text sends the share.
		share.findViewById(R.id.def_title_right_txt).performClick();
		return share;
	}

	/** The Sina sign-in page that share started returns to the redirect (null: the one the authorize page gives). */
	private static void signIn(Activity share, String redirect) throws Exception {
		Intent toSignIn = started();
		WebViewActivity signIn = Robolectric.buildActivity(WebViewActivity.class, toSignIn).setup().get();
		// The WebView is the first child of the content view.
		WebView web = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		if (redirect == null) {
			// With no redirect given, the authorize URL is opened without following redirects and
			// its Location header is used.
			HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
			authorize.setInstanceFollowRedirects(false);
			redirect = authorize.getHeaderField("Location");
		}
		// The redirect reaches the web view client as if the page had navigated to it, which ends
		// the sign-in.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
		shadowOf(share).receiveResult(toSignIn, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
	}

	@Test
	public void shareBySmsChatAppAndSignedInPosts() throws Exception {
		// Cleared tokens make each share target sign in again.
		WeiboData.access_token = WeiboData.openid = WeiboData.SinaToken = "";
		// Position 4 sends by SMS with the text as its body.
		share(4);
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO + " smsto: 一起来赚金币", sms.getAction() + " " + sms.getData() + " " + sms.getStringExtra("sms_body"));

		// no chat app: the offer to get it
		share(2);
		// With no chat app installed the positive button opens a web page for getting one.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://weixin.qq.com", started().getDataString());
		// a chat app labelled 微信 that takes plain text
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo chat = new PackageInfo();
		chat.packageName = "com.example.chat";
		chat.applicationInfo = new ApplicationInfo();
		chat.applicationInfo.packageName = chat.packageName;
		chat.applicationInfo.nonLocalizedLabel = "微信";
		pm.installPackage(chat);
		ComponentName sendTo = new ComponentName(chat.packageName, chat.packageName + ".Share");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		pm.addActivityIfNotPresent(sendTo);
		// The installed package with this label and a plain-text SEND activity is what the share's
		// lookup finds.
		pm.addIntentFilterForActivity(sendTo, send);
		share(2);
		Intent sent = started();
		assertEquals(chat.packageName + " 一起来赚金币", sent.getPackage() + " " + sent.getStringExtra(Intent.EXTRA_TEXT));

		// QQ Zone signs in through Tencent, Tencent Weibo reuses the sign-in
		for (int position : new int[] { 3, 0 }) {
			ShareActivity share = share(position);
			TestHost.waitFor(share::isFinishing);
			assertEquals("分享成功", toast());
		}

		// Sina: the web sign-in; one that brings back no token posts nothing
		ShareActivity share = share(1);
		ShadowToast.reset();
		// A redirect with an empty token and zero expiry posts nothing, so no toast is shown.
		signIn(share, "http://www.app.example/#access_token=&expires_in=0");
		assertNull(toast());
		share.findViewById(R.id.def_title_right_txt).performClick();
		// The second attempt takes the redirect from the authorize page itself and posts the
		// share.
		signIn(share, null);
		TestHost.waitFor(share::isFinishing);
		assertEquals("分享成功", toast());
	}
}
