/*
 * Robolectric tests that drive the main tab screen through its real views: they log users in
 * through Screens, build MainTabActivity, and wait on list rows, dialogs, toasts and started
 * intents. The helpers move lists by dispatching touch events and idling the main looper, so
 * paging and pull-to-refresh go through the list's own gesture handling rather than direct calls.
 * Every test depends on setUp resetting TestHost and AppGlobals and storing a non-first run at
 * version 1.1 before any activity is built. The traffic test also clears DownManager's static
 * instance by reflection so its saved download record is picked up afresh.
 */
package com.fensavo.octopus.jobs;

import static com.fensavo.octopus.Screens.started;
import static com.fensavo.octopus.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.Screens;
import com.fensavo.octopus.TestHost;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.cache.DownloadCache;
import com.fensavo.octopus.down.DownManager;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.net.bean.LatestTask;
import com.fensavo.octopus.receiver.MyBroadcastReceiver;
import com.fensavo.octopus.service.ReportUploader;
import com.fensavo.octopus.ui.activity.MainTabActivity;
import com.fensavo.octopus.ui.activity.SystemNoticeActivity;
import com.fensavo.octopus.ui.activity.TaskDetail;
import com.fensavo.octopus.ui.activity.UserInfoMainActivity;
import com.fensavo.octopus.ui.dialog.CheckInDialog;
import com.fensavo.octopus.ui.dialog.ShareDialog;
import com.fensavo.octopus.ui.widget.refresh.PullToRefreshListView;
import com.fensavo.octopus.util.ConfigPreferences;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Home;

/** The home tab (task list, profile prompt, sign-in, finished-task board, ban notice) and the latest tasks of tab 4. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// Clears the global user state, so each test starts logged out unless it calls
		// Screens.logIn.
		AppGlobals.destroy();
		// a finger on the screen: lists keep no selection
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		// Stored before any activity is built, so every MainTabActivity in these tests reads a
		// non-first run at version 1.1.
		ConfigPreferences.getInstance().setBoolean("IS_FIRST_RUN", false);
		ConfigPreferences.getInstance().setString("VERSION", "1.1");
	}

	static ActivityController<MainTabActivity> mainTabs() {
		// setup() takes the activity through create, start and resume, so the home tab has begun
		// its first load when this returns.
		return Robolectric.buildActivity(MainTabActivity.class).setup();
	}

	static ListView list(Activity a, int id) {
		// The id names the PullToRefreshListView wrapper; the rows, headers and footers live in
		// its inner refreshable ListView.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static int rows(ListView list) {
		// Counts data rows only: for example, 12 adapter positions with one header and one footer
		// give 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row's view on screen (the list at its top). */
	static View row(ListView list, int n) {
		// getChildAt indexes only the laid-out children, so the position is shifted by the first
		// visible one: header count 1, n 7 and first visible 6 give child 2; a row off screen
		// gives null.
		return list.getChildAt(list.getHeaderViewsCount() + n - list.getFirstVisiblePosition());
	}

	/** A finger moving over the view from y to y, slowly enough not to fling. */
	static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// Eleven events 100 ms apart: a down at i 0, moves for 1 to 9 and an up at 10.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// y reaches `to` at i 9 and the up repeats that point, so the finger is still on
			// release and the list sees no fling velocity; from 400 to 0 steps about 44 pixels
			// each move.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, 10, from + (to - from) * Math.min(i, 9) / 9, 0));
			// Idling after each event lets the layout and scroll callbacks it posts run before the
			// next event arrives.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Drags the list up from its top until its end shows. */
	static void toTheEnd(View pull, ListView list) throws InterruptedException {
		toTheTop(list);
		// At most five full-height drags; the loop stops once the last adapter position, footer
		// included, is on screen.
		for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(pull, pull.getHeight() - 10, 0);
		}
	}

	/** Puts the list at its top until it stays there: an icon arriving late redraws the list where it was. */
	static void toTheTop(ListView list) throws InterruptedException {
		TestHost.waitFor(() -> {
			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			// A top of 0 or more means the first child is not partly scrolled off; until both
			// hold, the selection is set again.
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
		});
	}

	/** Waits for a pull's answer, which the list keeps back until the refresh has shown a few seconds. */
	static void refreshed(BooleanSupplier condition) throws InterruptedException {
		TestHost.waitFor(() -> {
			// Each check advances the main looper clock by a second, so a refresh that holds back
			// its answer for a few seconds delivers it within a few checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return condition.getAsBoolean();
		});
	}

	/** The user's downloads of these apps, reported late as the app does: their tasks are paid. */
	static void finish(String... appIds) throws Exception {
		DownloadCache.saveDownAppIDs(new ArrayList<>(Arrays.asList(appIds)));
		ReportUploader.uploadAppInstall(RuntimeEnvironment.getApplication());
		// The upload empties the saved ids once it has reported them, which marks the tasks as
		// paid.
		TestHost.waitFor(() -> DownloadCache.getDownAppIDs().isEmpty());
	}

	@Test
	public void taskListRetriesAfterAnErrorAndRowsOpenTheShareOrTheDetail() throws Exception {
		Screens.logIn("hm_runner", "123456");
		finish("101");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the first load fails and the retry layout appears.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity home = mainTabs().get().getCurrentActivity();
		View retry = home.findViewById(R.id.retry_layout);
		TestHost.waitFor(retry::isShown);

		// The network comes back before the click so the retry's request succeeds and fills the
		// first page of 10 rows.
		shadowOf(cm).setActiveNetworkInfo(network);
		retry.performClick();
		ListView list = list(home, R.id.tab1_list);
		TestHost.waitFor(() -> rows(list) == 10);
		assertEquals(View.GONE, home.findViewById(R.id.common_loading_vidget).getVisibility());
		// task 101 is paid: its row offers the share
		TextView state = (TextView) row(list, 0).findViewById(R.id.share_up).findViewById(R.id.tab_state);
		assertEquals("推荐", state.getText().toString());
		row(list, 0).findViewById(R.id.share_up).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		// The second row's task has id 2, which the detail screen gets as the TASKID extra.
		tap(row(list, 1).findViewById(R.id.layout_state));
		Intent detail = started();
		assertEquals(TaskDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("TASKID"));
	}

	@Test
	public void scrollingLoadsTheNextPageUpToTotalPageAndPullingReloadsPageOne() throws Exception {
		// Home.taskPages records the page numbers the list asks for; clearing it keeps earlier
		// tests' requests out of the assertion below.
		Home.taskPages.clear();
		Activity home = mainTabs().get().getCurrentActivity();
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.tab1_list);
		ListView list = pull.getRefreshableView();
		TestHost.waitFor(() -> rows(list) == 10);
		toTheEnd(pull, list);
		// Reaching the end asks for page 2, which adds a single row.
		TestHost.waitFor(() -> rows(list) == 11);
		// page 2 of 2: the end again asks for no further page
		toTheEnd(pull, list);
		// Gives a third page request time to arrive, so the assertion would catch one asked for
		// past total page.
		Thread.sleep(500);
		assertEquals(Arrays.asList("1", "2"), Home.taskPages);

		toTheTop(list);
		// Dragging down 390 pixels from the top pulls to refresh; 10 rows afterwards means the
		// list was replaced by page one.
		drag(pull, 10, 400);
		refreshed(() -> rows(list) == 10);
	}

	@Test
	public void profilePromptOnlyForALoggedInUserWithAnIncompleteProfile() throws Exception {
		ActivityController<MainTabActivity> tabs = mainTabs();
		Activity home = tabs.get().getCurrentActivity();
		ListView list = list(home, R.id.tab1_list);
		// Adapter position 0 is the profile header; its height is 0 while nobody is logged in.
		View header = list.getAdapter().getView(0, null, list);
		TestHost.waitFor(() -> rows(list) == 10);
		assertEquals(0, header.getHeight());

		// Pausing and resuming around the login makes the tab re-read the user on resume.
		tabs.pause();
		Screens.logIn("hm_profile", "123456");
		tabs.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(header.getHeight() > 0);
		assertEquals(AppGlobals.user.gold_num, ((TextView) header.findViewById(R.id.tab_state)).getText().toString());
		header.findViewById(R.id.layout_state).performClick();
		assertEquals(UserInfoMainActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void signInShowsTheDialogAndASecondSignInTheSameDayIsRefused() throws Exception {
		Screens.logIn("hm_signer", "123456");
		// two home screens showing the button: the second signs in after the first has
		Activity first = mainTabs().get().getCurrentActivity(), second = mainTabs().get().getCurrentActivity();
		View button1 = first.findViewById(R.id.btn_qiandao), button2 = second.findViewById(R.id.btn_qiandao);
		assertTrue(button1.isShown() && button2.isShown());
		button1.performClick();
		TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckInDialog);
		assertEquals(View.GONE, button1.getVisibility());

		// The second screen does not know of the first sign-in; the refusal comes back as a toast
		// and that button is hidden too.
		button2.performClick();
		TestHost.waitFor(() -> "今天已签到，请明天再来哟亲".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, button2.getVisibility());
	}

	@Test
	public void boardShowsTheUsersWhoFinishedTasks() throws Exception {
		Screens.logIn("hm_finisher", "123456");
		finish("101", "107");
		Activity home = mainTabs().get().getCurrentActivity();
		TestHost.waitFor(() -> home.findViewById(R.id.linear_bottom).isShown());
		ListView board = (ListView) home.findViewById(R.id.notice_list);
		String rows = "";
		// Rows come from the adapter rather than from on-screen children, so entries outside the
		// visible area are read too.
		for (int i = 0; i < board.getCount(); i++) {
			rows += ((TextView) board.getAdapter().getView(i, null, board)).getText() + "\n";
		}
		// The collected rows are the failure message, so a mismatch shows the whole board.
		assertTrue(rows, rows.contains("hm_finisher 完成了2个任务"));
	}

	@Test
	public void banNoticeListsTheBlacklistedUsers() throws Exception {
		Activity home = mainTabs().get().getCurrentActivity();
		// The left title text of the home tab opens the system notice screen.
		home.findViewById(R.id.def_title_left_txt_02).performClick();
		Activity notice = Screens.next(SystemNoticeActivity.class);
		ListView list = list(notice, R.id.notice_list);
		TestHost.waitFor(() -> rows(list) > 0);
		TextView first = (TextView) row(list, 0).findViewById(R.id.tv_black_name);
		assertEquals("1.用户:blocked\n因涉嫌违规操作，被系统停封！", first.getText().toString());
	}

	@Test
	@Config(shadows = DownloadJobsTest.AppTraffic.class)
	public void aTrafficReportLostToTheNetworkIsSentAgainUntilItGoesThrough() throws Exception {
		Screens.logIn("hm_traffic", "123456");
		// 单词卡 (paid on install plus traffic) downloaded, installed and used
		DownRequest words = new DownRequest();
		words.APPID = "103";
		words.NAME = "单词卡";
		words.PACKAGE_NAME = "com.example.words";
		// A finished download record for task 103 with finishCondition 2.
		words.finishCondition = 2;
		words.progress = 100;
		DownloadCache.saveDownInfos(new ArrayList<>(Arrays.asList(words)));
		Field downManager = DownManager.class.getDeclaredField("instance");
		downManager.setAccessible(true);
		// Clearing the static instance makes the next use create a new manager instead of one left
		// from an earlier test.
		downManager.set(null, null);
		PackageInfo installed = new PackageInfo();
		installed.packageName = words.PACKAGE_NAME;
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.uid = 10103;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		// Marks uid 10103, the installed package's uid, as launched for the AppTraffic shadow.
		DownloadJobsTest.AppTraffic.launched.add(10103);

		// no network for the install report, the traffic report three minutes later and its first retry
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The package-added broadcast is handed straight to the receiver, which starts the install
		// report.
		new MyBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.words")));
		TestHost.waitFor(() -> DownloadCache.getInstallAppIDs().contains("103"));
		// Three minutes of looper time reach the traffic report; each sleep gives the background
		// request time to fail without a network before the next second of retry time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// the second retry, a second later, goes through and pays the task
		shadowOf(cm).setActiveNetworkInfo(network);
		refreshed(() -> "120".equals(AppGlobals.user.user_gold));
	}

	@Test
	public void latestTasksComeNewestFirstByPagesAndOpenTheDetail() throws Exception {
		MainTabActivity tabs = mainTabs().get();
		// The fourth tab button shows the latest tasks, hosted as the tab's current activity.
		tabs.findViewById(R.id.def_guide_btn4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity latest = tabs.getCurrentActivity();
		PullToRefreshListView pull = (PullToRefreshListView) latest.findViewById(R.id.listview_content);
		ListView list = pull.getRefreshableView();
		TestHost.waitFor(() -> rows(list) == 10);
		// The first row is the newest task.
		assertEquals("扫码助手", ((LatestTask) list.getItemAtPosition(0)).taskName);
		toTheEnd(pull, list);
		TestHost.waitFor(() -> rows(list) == 11);
		// a trial-stage task (finishCondition 3) shows no type on a row view that showed another task
		list.setSelection(list.getHeaderViewsCount() + 7);
		shadowOf(Looper.getMainLooper()).idle();
		View trial = row(list, 7);
		assertEquals("跑步计步", Screens.text(trial, R.id.tv_latesttask_app_Name));
		assertEquals("", Screens.text(trial, R.id.tv_latesttask_app_type));

		toTheTop(list);
		drag(pull, 10, 400);
		refreshed(() -> rows(list) == 10);
		toTheTop(list);
		tap(row(list, 0));
		Intent detail = started();
		assertEquals(TaskDetail.class.getName(), detail.getComponent().getClassName());
		// After the refresh the first row is task 11 again, the newest.
		assertEquals("11", detail.getStringExtra("TASKID"));
	}
}
