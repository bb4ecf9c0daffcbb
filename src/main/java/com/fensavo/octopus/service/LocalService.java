package com.fensavo.octopus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.fensavo.octopus.constant.Constants;

/**
 * 登录后运行的本地服务：运行期间定时上报应用流量，并补报失败的安装和下载记录
 */
public class LocalService extends Service implements Handler.Callback {

	private static final int UPLOAD_APP_FLOW = 1;
	private static final int UPLOAD_DOWN_AND_INSTALL = 2;
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper(), this);
		handler.sendEmptyMessageDelayed(UPLOAD_APP_FLOW, Constants.UPLOAD_APP_FLOW_TIMEGAP);
		handler.sendEmptyMessageDelayed(UPLOAD_DOWN_AND_INSTALL, Constants.UPLOAD_DOWN_AND_INSTALL_TIMEGAP);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == UPLOAD_APP_FLOW) {
			ReportUploader.uploadAppFlow(this);
			handler.sendEmptyMessageDelayed(UPLOAD_APP_FLOW, Constants.UPLOAD_APP_FLOW_TIMEGAP);
		} else {
			ReportUploader.uploadAppInstall(this);
			handler.sendEmptyMessageDelayed(UPLOAD_DOWN_AND_INSTALL, Constants.UPLOAD_DOWN_AND_INSTALL_TIMEGAP);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
