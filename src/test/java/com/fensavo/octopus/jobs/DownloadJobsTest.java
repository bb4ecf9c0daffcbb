/*
 * Drives the task detail, the download manager and the app-management screen under Robolectric the
 * way a person and a phone would, and checks visible texts, notifications, the user's gold and the
 * files on disk. setUp empties the static download and update stores, sets the `instance` field of
 * three singletons to null and clears the launched-uid set, so every test starts from a fresh
 * install. The helpers come in two groups. The device side (install, added, launched) plays the
 * package installer and an app brought to the front. The person side (detail, tap, press, row,
 * downloaded) opens screens, presses buttons and waits for the result. catalogue copies stubs/data
 * to a temporary directory with one text replaced and points the stub.data system property at that
 * directory, and every test that calls it clears the property in a finally block.
 */
package com.fensavo.octopus.jobs;

import static com.fensavo.octopus.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.Screens;
import com.fensavo.octopus.TestHost;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.cache.AlarmDao;
import com.fensavo.octopus.cache.DownloadCache;
import com.fensavo.octopus.down.DownManager;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.net.bean.AlarmBean;
import com.fensavo.octopus.net.bean.CheckAppUpdate;
import com.fensavo.octopus.net.bean.PublisTask;
import com.fensavo.octopus.receiver.MyBroadcastReceiver;
import com.fensavo.octopus.ui.activity.DownloadActivity;
import com.fensavo.octopus.ui.activity.MainTabActivity;
import com.fensavo.octopus.ui.activity.TaskDetail;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.PackageUtils;
import com.fensavo.octopus.util.UsageTimer;
import com.fensavo.octopus.util.UserInfoUpdater;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Task detail and downloads (issue 7). The device's part that Robolectric lacks is here: the package installer
 * (installs the APK an ACTION_VIEW names and tells the apps), and another app launched (it comes to the front and
 * makes traffic).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadJobsTest.AppTraffic.class)
public class DownloadJobsTest {

	/**
	 * JUnit builds a new test instance for each test, so this field and the next are read again
	 * from the current Robolectric application every time.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tests keep the active network this returns, set no active network to make requests fail, and
	 * then put the kept one back.
	 */
	private final ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	/** Traffic per app uid: an app the device has launched has sent and received some. */
	@Implements(TrafficStats.class)
	public static class AppTraffic extends ShadowTrafficStats {
		/**
		 * Static because the shadowed TrafficStats methods are static. setUp clears it so that a
		 * uid launched in one test shows no traffic in the next.
		 */
		static final Set<Integer> launched = new HashSet<>();

		/**
		 * Any uid added by launched() reads 4096 received bytes and every other uid reads 0, so a
		 * nonzero reading means the app was started by the test.
		 */
		@Implementation
		protected static long getUidRxBytes(int uid) {
			return launched.contains(uid) ? 4096 : 0;
		}

		/**
		 * Sent bytes follow the same rule, with 1024 for a launched uid.
		 */
		@Implementation
		protected static long getUidTxBytes(int uid) {
			return launched.contains(uid) ? 1024 : 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// a new install: nothing stored (the download store is a static one), no singletons left from another
		// test, no choice of mobile data made yet
		DownloadCache.saveDownInfos(new ArrayList<DownRequest>());
		// Both stores are emptied before any screen is built, so the lists and counts asserted
		// later contain only what the current test downloads.
		DownloadCache.saveAppUpdateInfos(new ArrayList<CheckAppUpdate>());
		// Setting the static `instance` to null makes the next getInstance build a fresh object.
		// Each of the three classes must declare a field with exactly that name, or
		// getDeclaredField throws and the test fails in setUp.
		for (Class<?> c : new Class<?>[] { DownManager.class, AlarmDao.class, ConfigPreferences.class }) {
			java.lang.reflect.Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			// The first null is the receiver, which is ignored for a static field, and the second
			// null is the new value.
			instance.set(null, null);
		}
		AppGlobals.destroy();
		// This clears the flag that the previous test may have left set.
		AppGlobals.IS_NET = false;
		AppTraffic.launched.clear();
	}

	// ---- the device ----

	/** The package installer: installs the APK the app asked to view, with a launcher activity, and broadcasts it. */
	private void install() throws Exception {
		// This consumes the next recorded activity start, so the app's ACTION_VIEW for the APK
		// must be the earliest start not yet taken; anything started before it makes the assertion
		// fail.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The manifest is read from the downloaded file whose path the intent's data names, so the
		// version installed is the one actually on disk.
		PackageInfo info = app.getPackageManager().getPackageArchiveInfo(view.getData().getPath(), 0);
		// hashCode() % 1000 lies in -999..999 and its absolute value in 0..999, so the uid falls
		// in 10100..11099. The uid depends only on the package name, which lets launched() later
		// look up the same uid.
		info.applicationInfo.uid = 10100 + Math.abs(info.packageName.hashCode() % 1000);
		shadowOf(app.getPackageManager()).installPackage(info);
		// A Main activity with a MAIN/LAUNCHER filter is registered so the package has something
		// to start when the app opens the installed package.
		ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// The broadcast comes last, after the package is fully registered, because the receiver
		// may query the package manager.
		added(info.packageName);
	}

	/**
	 * The system's PACKAGE_ADDED, handed to the receiver the manifest declares for it (Robolectric registers
	 * manifest receivers with their actions only, so a broadcast with package data would not reach it).
	 */
	private void added(String pkg) {
		// The receiver is built and called directly, with the package in the intent's data as
		// package:<name>.
		new MyBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** Another app started by the app comes to the front and makes traffic. */
	private void launched(String pkg) throws Exception {
		// This consumes the next recorded start and requires it to target the given package, which
		// checks that the app opened the right one.
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(pkg, launch.getComponent().getPackageName());
		TestHost.setTop(launch.getComponent());
		// getPackageInfo throws if the package is not installed, so install() must run first. The
		// uid added here is the one install() assigned.
		AppTraffic.launched.add(app.getPackageManager().getPackageInfo(pkg, 0).applicationInfo.uid);
	}

	// ---- the person ----

	/** A task row opens the detail; data is the row's task when trial stages remain. */
	private static ActivityController<TaskDetail> detail(String taskId, PublisTask data) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetail.class).putExtra("TASKID", taskId);
		// setup() takes the activity through create, start and resume. Without data only the task
		// id is passed, and the screen loads the task itself.
		ActivityController<TaskDetail> c = Robolectric.buildActivity(TaskDetail.class, data == null ? intent
				: intent.putExtra("data", data)).setup();
		// The wait ends on either outcome, a failed load (retry layout shown) or a loaded name, so
		// callers decide which one they expect.
		TestHost.waitFor(() -> c.get().findViewById(R.id.retry_layout).isShown() || text(c.get(), R.id.name).length() > 0);
		return c;
	}

	/** Taps the detail's button; on the mobile network the app asks first, and the person goes on. */
	private static void tap(TaskDetail d) {
		d.findViewById(R.id.down_detail_btn).performClick();
		// The latest dialog may be left over from earlier in the test, so it is only answered
		// while it is still showing.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		if (ask != null && ask.isShowing()) {
			press(DialogInterface.BUTTON_NEGATIVE);
		}
	}

	/** Presses a button of the dialog on the screen. */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the work the click posted to the main looper before the caller reads the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's row on the screen. */
	private static View row(ListView list, int i) {
		// Idling first lets the list lay out rows after a data change; getChildAt counts only
		// views currently laid out and returns null past them.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i);
	}

	/** The task's detail with its APK downloaded to the end. */
	private static ActivityController<TaskDetail> downloaded(String taskId, PublisTask data) throws Exception {
		ActivityController<TaskDetail> c = detail(taskId, data);
		tap(c.get());
		// The button's text becomes the install label only once the download has finished.
		TestHost.waitFor(() -> "安装".equals(text(c.get(), R.id.down_detail_tv)));
		return c;
	}

	/**
	 * This gives both tab labels joined by a space, for example 下载任务(1) 已下载(2), which is one
	 * running download and two finished.
	 */
	private static String counts(DownloadActivity m) {
		return text(m, R.id.btn_down_task) + " " + text(m, R.id.btn_down_history);
	}

	/**
	 * The path comes from DownManager for the app id, so tests read the same file the downloader
	 * writes.
	 */
	private static File apk(String appId) {
		return new File(DownManager.getInstance().getDownPath(appId));
	}

	/** The stand-in's catalogue from now on: stubs/data with a text of one of its files replaced. */
	static void catalogue(String file, String from, String to) throws Exception {
		Path data = Files.createTempDirectory("data");
		// Only the top-level entries of stubs/data are copied; Files.copy on a directory would
		// make an empty one.
		for (File f : new File("stubs/data").listFiles()) {
			Files.copy(f.toPath(), data.resolve(f.getName()));
		}
		Path changed = data.resolve(file);
		// Every occurrence is replaced, and a text that is not found leaves the file as it was,
		// without an error.
		Files.write(changed, new String(Files.readAllBytes(changed), "UTF-8").replace(from, to).getBytes("UTF-8"));
		System.setProperty("stub.data", data.toString());
	}

	/**
	 * This is the common case, a change to tasks.json.
	 */
	private static void catalogue(String from, String to) throws Exception {
		catalogue("tasks.json", from, to);
	}

	/** The catalogue's task 4 as the home list gives it: trial stages of 30, 60 and 60 s. */
	private static PublisTask steps() throws Exception {
		String tasks = new String(Files.readAllBytes(Paths.get("stubs/data/tasks.json")), "UTF-8");
		// The fourth element (index 3) of the tasks array is taken as a JSON string and parsed
		// again into a PublisTask.
		return JSON.parseObject(JSON.parseObject(tasks).getJSONArray("tasks").getString(3), PublisTask.class);
	}

	// ---- the jobs ----

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailShowsTheTaskOrTheRetryFace() throws Exception {
		// Task 1 is opened without row data, so everything shown comes from the detail's own
		// request.
		TaskDetail d = detail("1", null).get();
		// Ten fields are joined with spaces, so one comparison checks the name, gold, version,
		// source, date, size, score, price, install state and condition text together.
		assertEquals("天气小助手 50 2.1.0 示例软件 2024.03.01 0.00M 4.5分 免费 未安装 下载完成即可获得金币。",
				String.join(" ", text(d, R.id.name), text(d, R.id.gold_num), text(d, R.id.version), text(d, R.id.source_name),
						text(d, R.id.upload_date), text(d, R.id.apk_size), text(d, R.id.prose), text(d, R.id.free),
						text(d, R.id.apk_install), text(d, R.id.txt_content)));
		// The introduction tab swaps the shared content text from the condition to the
		// description.
		d.findViewById(R.id.tv_product_introduction).performClick();
		assertEquals("每天的天气预报。", text(d, R.id.txt_content));
		assertEquals(2, ((Gallery) d.findViewById(R.id.Gallery)).getAdapter().getCount());
		ImageView icon = (ImageView) d.findViewById(R.id.small_icon);
		// The wait ends only once the icon has been loaded and decoded into a bitmap 96 pixels
		// wide.
		TestHost.waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96);
		Screens.show(d);

		// Id 99 has no task, so the screen must show the retry face instead of details.
		TaskDetail gone = detail("99", null).get();
		assertTrue(gone.findViewById(R.id.retry_layout).isShown());
	}

	@Test
	public void downloadAsksOnMobileShowsProgressAndOffersRetryOnFailure() throws Exception {
		Screens.logIn("dl_down", "123456");
		TaskDetail d = detail("2", null).get();
		NetworkInfo mobile = net.getActiveNetworkInfo();
		// With no network, the click on the download button brings up the confirmation dialog
		// before anything starts.
		shadowOf(net).setActiveNetworkInfo(null);
		d.findViewById(R.id.down_detail_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("继续下载", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button carries the continue label checked just above, so it queues the
		// download anyway, and with no network the download ends on retry.
		press(DialogInterface.BUTTON_NEGATIVE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The queued notification uses id 1, and its ticker names the app, 记账本.
		assertEquals("记账本已加入下载队列", shadowOf(nm).getNotification(1).tickerText.toString());
		TestHost.waitFor(() -> "重试".equals(text(d, R.id.down_detail_tv)));

		shadowOf(net).setActiveNetworkInfo(mobile);
		// With the network back, the click starts the download at once, and the button shows the
		// pause label before any wait.
		d.findViewById(R.id.down_detail_btn).performClick();
		assertEquals("暂停", text(d, R.id.down_detail_tv));
		TestHost.waitFor(() -> "安装".equals(text(d, R.id.down_detail_tv)));
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.down_detail_pb)).getProgress());
		// The finished file is app 102's APK, and its manifest version 1.3 matches the
		// catalogue's.
		assertEquals("1.3", PackageUtils.getVersionByPath(app, apk("102").getPath()));
	}

	@Test
	public void pauseThenContinueResumesFromTheBytesOnDisk() throws Exception {
		Screens.logIn("dl_pause", "123456");
		TaskDetail d = detail("3", null).get();
		d.findViewById(R.id.down_detail_btn).performClick();
		// The positive button opens the wireless settings instead of downloading, as the next
		// assertion shows.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		d.findViewById(R.id.down_detail_btn).performClick();
		// The request for app 103 is taken after the click that started it, and its downSize and
		// totalSize are read live while the download runs.
		DownRequest r = DownManager.getInstance().getDownRequest("103");
		TestHost.waitFor(() -> r.downSize > 0);
		// A third click while bytes are arriving pauses the download, and the label changes to
		// continue.
		d.findViewById(R.id.down_detail_btn).performClick();
		TestHost.waitFor(() -> "继续".equals(text(d, R.id.down_detail_tv)));
		long kept = apk("103").length();
		// The partial file stays on disk, with a length strictly between 0 and the full size.
		assertTrue(kept > 0 && kept < r.totalSize);

		d.findViewById(R.id.down_detail_btn).performClick();
		// Continuing makes downSize move. The next assertion checks that it moved above the kept
		// length, whereas a download started again from zero would first drop below it.
		TestHost.waitFor(() -> r.downSize != kept);
		assertTrue(r.downSize > kept);
		TestHost.waitFor(() -> "安装".equals(text(d, R.id.down_detail_tv)));
		assertEquals("3.0.2", PackageUtils.getVersionByPath(app, apk("103").getPath()));
	}

	@Test
	public void downloadOrInstallIsReportedOnceAndTheInstalledAppOpens() throws Exception {
		Screens.logIn("dl_install", "123456");
		// Finishing task 1's download is itself rewarded, with 50 gold.
		downloaded("1", null).pause();
		TestHost.waitFor(() -> "50".equals(AppGlobals.user.user_gold));
		ActivityController<TaskDetail> c = downloaded("2", null);
		tap(c.get());
		install();
		// Installing task 2's app adds its reward, bringing the total to 130.
		TestHost.waitFor(() -> "130".equals(AppGlobals.user.user_gold));
		// Pausing and resuming lets the screen check the installed packages again, so the button
		// switches to open.
		c.pause().resume();
		assertEquals("打开", text(c.get(), R.id.down_detail_tv));
		tap(c.get());
		launched("com.example.ledger");

		// The gold is cleared so the wait below needs a fresh user refresh. That refresh reads 130
		// again, which shows a second PACKAGE_ADDED for the same package earns nothing more.
		AppGlobals.user.user_gold = null;
		added("com.example.ledger");
		TestHost.waitFor(() -> AppGlobals.user.user_gold != null);
		assertEquals("130", AppGlobals.user.user_gold);
	}

	@Test
	public void trialLongEnoughInTheOpenedAppEarnsTheStageGold() throws Exception {
		Screens.logIn("dl_trial", "123456");
		// The row's data (steps()) is passed, as the home list does when trial stages remain.
		ActivityController<TaskDetail> c = downloaded("4", steps());
		tap(c.get());
		install();
		c.pause().resume();
		// Coming back before the app was ever launched gives the toast that the trial time was not
		// reached.
		assertEquals("没有达到体验时间!", ShadowToast.getTextOfLatestToast());

		tap(c.get());
		launched("com.example.steps");
		// Pausing the detail plays the person switching to the launched app, which lets the
		// detail's trial timer run.
		c.pause();
		// the person stays in the app until its timer, a tick every 5 s of real time, has counted the stage's 30 s
		java.lang.reflect.Field timer = TaskDetail.class.getDeclaredField("trialTimer"), counted = UsageTimer.class.getDeclaredField("elapsedTime");
		// The private timer field and its elapsed count are read through reflection so the loop
		// can wait on the real count.
		timer.setAccessible(true);
		counted.setAccessible(true);
		// The loop checks every 100 ms until 30 000 ms have been counted, and fails once 60 s of
		// real time have passed.
		for (long end = System.currentTimeMillis() + 60000; counted.getLong(timer.get(c.get())) < 30000; Thread.sleep(100)) {
			assertTrue("the timer counts", System.currentTimeMillis() < end);
		}
		c.resume();
		TestHost.waitFor(() -> "你已成功获得20金币!".equals(ShadowToast.getTextOfLatestToast()));
		// One stage has been rewarded, so the stored record for 104 counts one activation.
		assertEquals(1, AlarmDao.newDBAlarm(app).get("104").getActiveTimes());
		UserInfoUpdater.updateUserInfo();
		TestHost.waitFor(() -> "20".equals(AppGlobals.user.user_gold));

		// a day on, the second stage is due: the task's row on the home list tells that stage's time and gold
		AlarmBean due = AlarmDao.newDBAlarm(app).get("104");
		// The first time is moved back 25 hours, so the record is more than a day old and the
		// second stage is due.
		due.firstTime -= 25 * 3600 * 1000L;
		AlarmDao.newDBAlarm(app).update(due);
		ListView list = HomeJobsTest.list(Robolectric.buildActivity(MainTabActivity.class).setup().get().getCurrentActivity(), R.id.tab1_list);
		// The task's row sits three places after the headers, so the wait is for the list to hold
		// more than that.
		TestHost.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + 3);
		// getView with no view to reuse builds a fresh row from the adapter's current data,
		// whether or not it is on screen.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list).findViewById(R.id.experience);
		// The second stage asks for 60 s and pays 20 gold.
		assertEquals("体验60秒获 20", text(row, R.id.experienceTime) + " " + text(row, R.id.tab_state));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void appManagementListsDownloadsAndActsOnTheirRows() throws Exception {
		Screens.logIn("dl_manage", "123456");
		downloaded("2", null).pause();
		downloaded("3", null).pause();
		// Task 1's download is made to fail here, so it stays in the running list with the retry
		// label.
		ActivityController<TaskDetail> failed = detail("1", null);
		NetworkInfo mobile = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		tap(failed.get());
		TestHost.waitFor(() -> "重试".equals(text(failed.get(), R.id.down_detail_tv)));
		shadowOf(net).setActiveNetworkInfo(mobile);
		failed.pause();

		// personal centre row 1 opens it (see the profile jobs)
		ActivityController<DownloadActivity> c = Robolectric.buildActivity(DownloadActivity.class).setup();
		DownloadActivity m = c.get();
		ListView tasks = (ListView) m.findViewById(R.id.app_download_list), done = (ListView) m.findViewById(R.id.app_already_list);
		// One failed download is running and two finished ones are listed.
		assertEquals("下载任务(1) 已下载(2)", counts(m));
		Screens.show(m);
		assertEquals("天气小助手 重试", text(row(tasks, 0), R.id.down_name) + " " + text(row(tasks, 0), R.id.btn_down_status));
		// Retry starts the download again. The next click, once bytes arrive, pauses it, and the
		// third continues it to the end.
		row(tasks, 0).findViewById(R.id.btn_down_status).performClick();
		DownRequest weather = DownManager.getInstance().getDownRequest("101");
		TestHost.waitFor(() -> weather.downSize > 0);
		row(tasks, 0).findViewById(R.id.btn_down_status).performClick();
		TestHost.waitFor(() -> "继续".equals(text(row(tasks, 0), R.id.btn_down_status)));
		row(tasks, 0).findViewById(R.id.btn_down_status).performClick();
		// The finished download leaves the running list, making three downloaded.
		TestHost.waitFor(() -> "下载任务(0) 已下载(3)".equals(counts(m)));

		// This switches to the downloaded list; the ledger's row is the third one (index 2).
		m.findViewById(R.id.installed_app_view_bg).performClick();
		assertEquals("记账本 安装", text(row(done, 2), R.id.down_name) + " " + text(row(done, 2), R.id.btn_down_status));
		row(done, 2).findViewById(R.id.btn_down_status).performClick();
		install();
		// Pausing and resuming lets the list see the newly installed package, so the row offers
		// open.
		c.pause().resume();
		assertEquals("打开", text(row(done, 2), R.id.btn_down_status));
		row(done, 2).findViewById(R.id.btn_down_status).performClick();
		launched("com.example.ledger");

		// Tapping the row's top opens its action panel with uninstall and delete.
		row(done, 2).findViewById(R.id.pkg_item_layout_top).performClick();
		assertTrue(row(done, 2).findViewById(R.id.layout_popup_bottom).isShown());
		row(done, 2).findViewById(R.id.btn_uninstall_apk).performClick();
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		// Uninstall only asks the system, with ACTION_DELETE for the package, so the row and the
		// file stay.
		assertEquals(Intent.ACTION_DELETE + " package:com.example.ledger", uninstall.getAction() + " " + uninstall.getData());
		row(done, 2).findViewById(R.id.btn_delete_apk).performClick();
		// Delete needs confirmation, and confirming removes both the row and the APK of app 102.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("下载任务(0) 已下载(2)", counts(m));
		assertFalse(apk("102").exists());

		// the person empties the download folder: every downloaded row whose APK is gone leaves the list
		assertTrue(apk("101").delete() && apk("103").delete());
		// Resuming checks the downloaded rows against the files and drops each row whose APK is
		// missing.
		c.pause().resume();
		assertEquals("下载任务(0) 已下载(0)", counts(m));
	}

	@Test
	public void updateDownloadsTheNewVersionInPlaceOfTheOld() throws Exception {
		Screens.logIn("dl_update", "123456");
		ActivityController<TaskDetail> detail = downloaded("2", null);
		tap(detail.get());
		install();
		detail.pause();
		// the catalogue now offers version 1.4
		catalogue("\"1.3\"", "\"1.4\"");
		try {
			DownloadActivity m = Robolectric.buildActivity(DownloadActivity.class).setup().get();
			ListView done = (ListView) m.findViewById(R.id.app_already_list);
			m.findViewById(R.id.installed_app_view_bg).performClick();
			// The update button appears only after the list has compared the installed version
			// with the catalogue's.
			TestHost.waitFor(() -> row(done, 0).findViewById(R.id.btn_update_apk).getVisibility() == View.VISIBLE);
			row(done, 0).findViewById(R.id.pkg_item_layout_top).performClick();
			row(done, 0).findViewById(R.id.btn_update_apk).performClick();
			press(DialogInterface.BUTTON_POSITIVE);
			// Confirming the update moves the row to the running list at once, and it moves back
			// once the download completes.
			assertEquals("下载任务(1) 已下载(0)", counts(m));
			TestHost.waitFor(() -> "下载任务(0) 已下载(1)".equals(counts(m)));
			// the file is the one the stand-in serves for 1.4 (Robolectric keeps the first reading of an APK path)
			URL v14 = new URL("http://download.sample-market.example:8083/upload/apk/com.example.ledger-1.4.apk");
			assertArrayEquals(v14.openStream().readAllBytes(), Files.readAllBytes(apk("102").toPath()));
		} finally {
			// Clearing the property in finally sends later tests back to stubs/data even when an
			// assertion fails.
			System.clearProperty("stub.data");
		}
	}

	@Test
	public void versionsAreComparedPartByPart() throws Exception {
		Screens.logIn("dl_versions", "123456");
		// the phone has the ledger's 1.9 and the catalogue offers 1.10
		PackageInfo old = new PackageInfo();
		old.packageName = "com.example.ledger";
		old.versionName = "1.9";
		old.applicationInfo = new ApplicationInfo();
		old.applicationInfo.packageName = old.packageName;
		// A bare PackageInfo is installed, so the phone reports version 1.9 without any APK file.
		shadowOf(app.getPackageManager()).installPackage(old);
		catalogue("\"1.3\"", "\"1.10\"");
		try {
			ActivityController<TaskDetail> c = detail("2", null);
			// The versions are compared part by part: 1.10 against 1.9 compares 10 with 9, so the
			// button offers an update. A plain text comparison would put 1.10 before 1.9.
			assertEquals("更新", text(c.get(), R.id.down_detail_tv));
			tap(c.get());
			TestHost.waitFor(() -> "安装".equals(text(c.get(), R.id.down_detail_tv)));
			c.pause();

			// 1.11 comes out: the app management offers the update, and the row's button installs the 1.10 downloaded
			catalogue("\"1.3\"", "\"1.11\"");
			DownloadActivity m = Robolectric.buildActivity(DownloadActivity.class).setup().get();
			ListView done = (ListView) m.findViewById(R.id.app_already_list);
			m.findViewById(R.id.installed_app_view_bg).performClick();
			TestHost.waitFor(() -> row(done, 0).findViewById(R.id.btn_update_apk).getVisibility() == View.VISIBLE);
			// The row offers install for the downloaded 1.10, and the button starts ACTION_VIEW
			// rather than a new download.
			assertEquals("安装", text(row(done, 0), R.id.btn_down_status));
			row(done, 0).findViewById(R.id.btn_down_status).performClick();
			assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

			// so does the detail's
			c.resume();
			tap(c.get());
			install();
			c.pause().resume();
			assertEquals("打开", text(c.get(), R.id.down_detail_tv));
		} finally {
			System.clearProperty("stub.data");
		}
	}

	@Test
	public void detailTapsWithoutItsDataDoNothing() throws Exception {
		Screens.logIn("dl_nodata", "123456");
		TaskDetail gone = detail("99", null).get();
		// Without loaded data the button does nothing, and the retry face stays up.
		gone.findViewById(R.id.down_detail_btn).performClick();
		assertTrue(gone.findViewById(R.id.retry_layout).isShown());

		// The replacement turns the description into an empty string and removes the
		// completeDescription key altogether.
		catalogue("\"description\": \"简单好用的记账工具。\", \"completeDescription\": \"安装完成即可获得金币。\"", "\"description\": \"\"");
		try {
			TaskDetail d = detail("2", null).get();
			d.findViewById(R.id.tv_product_introduction).performClick();
			d.findViewById(R.id.tv_task_condition).performClick();
			// Both tabs leave the content text empty instead of failing on the missing values.
			assertEquals("记账本 []", text(d, R.id.name) + " [" + text(d, R.id.txt_content) + "]");
		} finally {
			System.clearProperty("stub.data");
		}
	}

	@Test
	public void alarmRemindsOfADueTrialStageWhileTheAppIsNotRunning() throws Exception {
		AlarmBean last = new AlarmBean();
		last.setId("104");
		last.setData(steps());
		// Two activations are already recorded, and the first time is 25 hours back, so another
		// stage is due.
		last.setActiveTimes(2);
		last.firstTime = System.currentTimeMillis() - 25 * 3600 * 1000L;
		AlarmDao.newDBAlarm(app).update(last);
		// With STARTAPP false the app counts as not running, which is when the alarm shows a
		// reminder.
		MainTabActivity.STARTAPP = false;
		UsageTimer.setTime(app);
		// The first alarm scheduled by UsageTimer.setTime is fired by sending its PendingIntent,
		// and the idle below runs what it posted.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("任务提示亲，你在小黄鸭有体验获金币任务，赶快去完成吧!", shadowOf(nm).getNotification(1).tickerText.toString());
		// The reminder leaves the stored stage record in place.
		assertNotNull(AlarmDao.newDBAlarm(app).get("104"));
	}
}
