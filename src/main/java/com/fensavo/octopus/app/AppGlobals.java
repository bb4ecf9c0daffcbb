package com.fensavo.octopus.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fensavo.octopus.net.bean.GetConstInfo;
import com.fensavo.octopus.net.bean.User;
import com.fensavo.octopus.ui.activity.MainTabActivity;

public final class AppGlobals {

	// 主线程handler,用于更新UI
	public static final Handler mMainHandler = new Handler(Looper.getMainLooper());
	// 是否有网络
	public static boolean IS_NET = false;
	public static boolean IS_EXIT_ROOM = false;
	// 常量数据
	public static GetConstInfo mConstInfo;
	// 标签页
	public static MainTabActivity mMainTab = null;
	// 应用Context
	public static Context sMainContext = null;
	// 当前登陆的用户信息
	public static User user;
	
	public static void destroy() {
		user = null;
	}
	
	public static void init(Context context) {
		// Keeps the application context rather than the caller's, so the static field does not
		// hold an activity alive.
		sMainContext = context.getApplicationContext();
	}

	/**
	 * True only when a user is set and has an id. destroy clears the user, so this then returns
	 * false.
	 */
	public static final boolean isLogin() {
		if (user != null && user.id != null) {
			return true;
		}
		return false;
	}
}
