package com.fensavo.octopus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fensavo.octopus.app.CrashHandler;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stub.Backend;

/**
 * Does for the tests what a device does and Robolectric does not: the running task's top activity
 * follows the resumed activity (the launcher before any), external storage is mounted with free
 * space, the phone has an IMEI; and it starts the stand-in backend as the JVM's HTTP proxy.
 */
public class TestHost {

	/** Call first in every test (@Before). */
	public static void setUp() throws Exception {
		Backend.start();
		// one process, one Application: the next test's CrashHandler must not chain to itself
		Field crashHandler = CrashHandler.class.getDeclaredField("instance");
		crashHandler.setAccessible(true);
		crashHandler.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 4 KB blocks: 1 GB, all of it free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000017");
		setTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				setTop(activity.getComponentName());
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** What getRunningTasks(1) reports as the top activity. */
	public static void setTop(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		task.baseActivity = top;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper until the condition holds; fails after 30 s (a slow machine runs some waits several seconds). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
