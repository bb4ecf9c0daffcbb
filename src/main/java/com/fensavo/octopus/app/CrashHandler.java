package com.fensavo.octopus.app;

import android.app.NotificationManager;
import android.content.Context;

import com.fensavo.octopus.util.Logger;

/**
 * 未捕获异常处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "BuildAppCrashHandler";

	// CrashHandler实例
	private static CrashHandler instance;

	private Context context;

	private Thread.UncaughtExceptionHandler defaultHandler;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {

	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 处理未捕获异常
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// When no previous handler was captured, nothing else happens after this returns.
		if (defaultHandler != null){
			// Clears this app's notifications before the process ends. The context comes from
			// init, which runs before this handler is installed.
			cancelNotifications(this.context);
			Logger.e(TAG, "crash");
			// 调用默认的系统方法进行处理，这时候app就会死掉
			defaultHandler.uncaughtException(thread, ex);
		}

	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		// Captures the previous default handler before installing this one. Call once, because a
		// second call would capture this handler itself.
		this.context = context;
		// 系统默认的 UncaughtException 处理类
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该 CrashHandler 为系统默认的
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private void cancelNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
}
