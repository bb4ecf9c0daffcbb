/*
 * Queues app downloads and runs at most two at a time on a two-thread pool, keeping pending,
 * unfinished and finished requests in synchronized lists. loadData puts a request on the pending
 * and unfinished lists, and dispatchTasks hands pending requests to DownloadTask. Each task
 * fetches a download URL from the server if the request has none, then resumes the file with an
 * HTTP Range request. When a task ends, its finally block saves both lists through updateDB, posts
 * a CallbackRunnable, frees its slot and dispatches again. The constructor restores the lists from
 * DownloadCache, split by progress.
 */
package com.fensavo.octopus.down;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.cache.DownloadCache;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.ResponseData;
import com.fensavo.octopus.net.http.HttpClient;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.DeviceUtil;
import com.fensavo.octopus.util.Logger;
import com.fensavo.octopus.util.NetworkUtils;
import com.fensavo.octopus.util.PackageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * 数据下载交互管理类
 * 
 * 
 */
public class DownManager {

	private static final String TAG = DownManager.class.getName();

	private static DownManager instance = null;
	/**
	 * Counts tasks handed to the executor whose finally block has not yet run; dispatchTasks keeps
	 * it at two or below, matching the pool size.
	 */
	private AtomicInteger runningCount = new AtomicInteger(0);
	private ExecutorService executor;
	/**
	 * Requests waiting for a free slot; dispatchTasks takes them from the front.
	 */
	private final List<DownRequest> pendingRequests;
	/**
	 * Every request under 100 percent, running or paused; new ones go in at index 0 so the newest
	 * is first.
	 */
	private final List<DownRequest> unfinishedRequests;
	private final List<DownRequest> finishedRequests;
	private final Handler mainHandler;
	/**
	 * Single listener, package-private so CallbackRunnable can read it; when null, DownloadTask
	 * calls updateMem itself.
	 */
	DownCallback callback;

	private DownManager() {
		this.executor = Executors.newFixedThreadPool(2);
		this.pendingRequests = Collections.synchronizedList(new LinkedList<DownRequest>());
		this.unfinishedRequests = Collections.synchronizedList(new LinkedList<DownRequest>());
		this.finishedRequests = Collections.synchronizedList(new LinkedList<DownRequest>());
		this.mainHandler = new Handler(Looper.getMainLooper());

		List<DownRequest> list = DownloadCache.getDownRequestList();
		Logger.d(TAG, "缓存的下载数量：" + list.size());
		// Restored requests go only to unfinished or finished, never to pending, so cached
		// downloads do not restart on their own.
		for (DownRequest r : list) {
			if (r.progress < 100) {
				unfinishedRequests.add(r);
			} else {
				finishedRequests.add(r);
			}
		}
	}

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * building a manager.
	 */
	public static DownManager getInstance() {
		if (instance == null) {
			synchronized (DownManager.class) {
				if (instance == null) {
					instance = new DownManager();
				}
			}
		}
		return instance;
	}

	public void initDownCallback(DownCallback callback) {
		this.callback = callback;
	}

	/**
	 * One file per appid, so resuming, the completeness check and deletion all act on the same
	 * path.
	 */
	public String getDownPath(String appid) {
		return CommonUtils.getAPKDir("down") + appid + ".apk";
	}

	/**
	 * 添加下载
	 * 
	 * @param request
	 */
	public void loadData(DownRequest request) {
		addRequest(request);
	}

	/**
	 * 添加下载队列
	 * 
	 * @param request
	 */
	private synchronized void addRequest(DownRequest request) {
		// 待下载队列处理
		if (!pendingRequests.contains(request)) {
			pendingRequests.add(request);
			dispatchTasks();
		}
		// 未完成队列处理
		if (!unfinishedRequests.contains(request)) {
			unfinishedRequests.add(0, request);
			updateDB(request);
		}
	}

	/**
	 * Before queuing, drops an older finished copy when this request has a higher version, and
	 * deletes any file for an appid that neither list holds, so the Range request never resumes a
	 * stale file.
	 */
	public void loadData(Context con, DownRequest request) {

		// 处理同名更新问题
		for (DownRequest r : this.finishedRequests) {
			// Example: finished version 1.0 and requested 2.0 of the same APPID gives
			// compareVersion > 0, so the old entry leaves both lists; the break ends the for-each
			// loop right after the removal, which it could not continue past.
			if (request.APPID != null && request.mVersion != null && r.mVersion != null
					&& request.APPID.equals(r.APPID) && PackageUtils.compareVersion(request.mVersion, r.mVersion) > 0) {
				unfinishedRequests.remove(r);
				finishedRequests.remove(r);
				// updateDB ignores its argument and saves both whole lists, so null is enough.
				updateDB(null);
				break;
			}
		}
		// 将之前任务下载错误的文件删掉
		if (!getInstance().isHasDowned(request.APPID)) {
			String filePath = getDownPath(request.APPID);
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
		loadData(request);
	}

	public void shutDown() {
	}

	/**
	 * Unfinished is searched before finished, and the first APPID match is returned; a null apkid
	 * or no match gives null.
	 */
	public DownRequest getDownRequest(String apkid) {
		for (DownRequest r : unfinishedRequests) {
			if (apkid != null && apkid.equals(r.APPID)) {
				return r;
			}
		}
		for (DownRequest r : finishedRequests) {
			if (apkid != null && apkid.equals(r.APPID)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * 获取未下载数据
	 * 
	 * @return
	 */
	public List<DownRequest> getUnfinishedRequests() {
		// Returns the live synchronized list, not a copy, so callers see every later change.
		return unfinishedRequests;
	}

	/**
	 * 获取下载完成数据
	 * 
	 * @return
	 */
	public List<DownRequest> getFinishedRequests() {
		return finishedRequests;
	}

	private void notifyCallback(final DownRequest request) {
		Logger.d(TAG, "返回数据状态：" + request.downStatus);
		if (callback != null) {
			// Posting to the main looper makes the listener run on the main thread.
			mainHandler.post(new CallbackRunnable(DownManager.this, request));
		}
	}

	/**
	 * Downloads one request on a pool thread; run() ends in finally whether download() returned or
	 * threw.
	 */
	private class DownloadTask extends Thread {

		private DownRequest request;
		private long lastUpdateTime = 0;

		public DownloadTask(DownRequest request) {
			this.request = request;
		}

		protected void onStart() {
			// Starting the clock here delays the first progress notification by about a second.
			lastUpdateTime = SystemClock.elapsedRealtime();
			request.downStatus = Constants.DOWN_DOWNING;
		}

		protected void download() throws Exception {
			Logger.d(TAG, "start request");
			if (NetworkUtils.isNetworkAvailable()) {
				if (!CommonUtils.isSDCardEnable()) {
					request.downStatus = Constants.DOWN_ERROR;
					return;
				}
				File f = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(f.getPath());
				long blockSize = statFs.getBlockSize();
				// Free space in MB is available blocks times block size divided by 1048576; 10,000
				// blocks of 4096 bytes is 40,960,000 bytes, about 39 MB, so the request is paused
				// and a toast is shown.
				if (statFs.getAvailableBlocks() * blockSize / 1048576 < 50) {
					request.downStatus = Constants.DOWN_PAUSE;
					ResponseData rpData = new ResponseData();
					rpData.resultMsg = "您的SD卡空间已不足50M，请清理资源后再试";
					AppGlobals.mMainHandler.post(new ResultToastTask(DownManager.this, rpData));
					return;
				}
				// The fetched URL is kept on the request, so the server is asked for it once.
				if (request.URL == null) {
					fetchDownloadUrl(request);
				}

				Logger.d(TAG, "获取下载地址:" + (request.URL == null ? "" : request.URL));

				byte[] buf = new byte[8192];
				int bufSize = 8192;
				int readCount = -1;
				/* 建立HTTP Get对象 */
				HttpGet get = HttpClient.getInstance().newHttpGet(request.URL);
				// Kept on the request so abortRequest can abort this connection from another
				// thread.
				request.mHttp = get;
				String filePath = getDownPath(request.APPID);
				File file = new File(filePath);
				long offset = 0;
				if (file.exists()) {
					offset = file.length();
				}
				// 文件完整
				if (offset == request.totalSize && request.totalSize != 0) {
					request.progress = 100;
					return;
				}
				// Asks for bytes from the current file length onward; a 3,000,000-byte partial
				// file sends bytes=3000000-.
				get.addHeader("Range", "bytes=" + offset + "-");
				HttpResponse response = HttpClient.getInstance().getHttpResponse(get);
				if (response == null) {
					throw new RuntimeException();
				}
				StatusLine statusLine = response.getStatusLine();
				if (statusLine == null) {
					throw new RuntimeException();
				}

				int responseCode = statusLine.getStatusCode();
				Logger.d("responseCode", String.valueOf(responseCode));
				// Any other code, including a full-body 200, is thrown and ends as an error in
				// run().
				if (responseCode != HttpStatus.SC_PARTIAL_CONTENT) {
					throw new RuntimeException("返回非206状态");
				}

				HttpEntity entity = response.getEntity();
				// A 206 body's length is the remaining bytes, so adding offset gives the whole
				// size: 3,000,000 on disk plus 7,000,000 remaining is 10,000,000.
				long max = offset + entity.getContentLength();
				Logger.d(TAG, "文件总长度:" + max);

				RandomAccessFile outputStream = new RandomAccessFile(file, "rw");

				// Writing starts at the end of the existing bytes, so the new data extends the
				// partial file.
				outputStream.seek(offset);
				BufferedInputStream stream = new BufferedInputStream(entity.getContent());

				float lastSize = offset;
				DecimalFormat df = new DecimalFormat("##0.00");
				request.totalSize = max;
				request.downSize = offset;
				// isAbort is checked before each read; the loop also stops once the expected size
				// is reached or the stream ends.
				while (!request.isAbort && request.downSize < max && (readCount = stream.read(buf, 0, bufSize)) != -1) {
					outputStream.write(buf, 0, readCount);
					request.downSize += readCount;
					// Multiplying before dividing keeps integer percent accurate: 5,000,000 of
					// 10,000,000 gives 50.
					request.progress = (int) (request.downSize * 100 / max);
					long now = SystemClock.elapsedRealtime();
					long elapsedMillis = now - lastUpdateTime;
					// Once more than a second has passed, speed is the bytes since the last update
					// divided by 1024, shown with two decimals, and the listener is notified.
					if (elapsedMillis > 1000) {
						request.downSpeed = df.format((request.downSize - lastSize) / 1024);
						lastSize = request.downSize;
						lastUpdateTime = now;
						notifyCallback(request);
					}
				}
				stream.close();
				outputStream.close();
			} else {
				request.downStatus = Constants.DOWN_ERROR;
			}
			Logger.d(TAG, "end request");
		}

		protected void onFinish() {
		}

		@Override
		public void run() {
			try {
				onStart();
				download();
				onFinish();
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof SocketException || e instanceof java.io.IOException) {
					// A failure while isAbort is set counts as a user pause, not an error; if
					// isDelete is also set, the partial file is removed and the flag reset.
					if (request.isAbort) {
						request.downStatus = Constants.DOWN_PAUSE;
						String filePath = getDownPath(request.APPID);
						File file = new File(filePath);
						// 如果为删除操作
						if (request.isDelete && file.exists()) {
							file.delete();
							request.isDelete = false;
						}
					} else {
						request.downStatus = Constants.DOWN_ERROR;
					}
				} else {
					request.downStatus = Constants.DOWN_ERROR;
				}
			} finally {
				// With a listener, CallbackRunnable runs updateMem on the main thread; without one
				// it runs here, so completed downloads still move to finished.
				if (callback == null) {
					updateMem(request);
				}
				updateDB(request);
				notifyCallback(request);
				// The slot is freed before dispatching so the next pending request can take it.
				runningCount.decrementAndGet();
				dispatchTasks();
			}
		}
	}

	public interface DownCallback {
		/**
		 * isActivity is true when the listener's activity is the top task's activity.
		 */
		void downCallback(boolean isActivity, DownRequest request);
	}

	/**
	 * Synchronized, so the check and increment of runningCount stay together with removal from
	 * pending; incrementing before execute keeps the limit even if a task ends at once.
	 */
	private synchronized void dispatchTasks() {
		// 尝试派发更多的任务
		while (runningCount.get() < 2 && !pendingRequests.isEmpty()) {
			runningCount.incrementAndGet();
			DownRequest request = pendingRequests.get(0);
			executor.execute(new DownloadTask(request));
			pendingRequests.remove(0);
		}
	}

	/**
	 * Rewrites the cache from both lists and ignores its argument; clones with mHttp cleared are
	 * saved, so no connection is stored and the live requests keep theirs.
	 */
	public synchronized void updateDB(DownRequest request) {
		List<DownRequest> list = new ArrayList<DownRequest>();
		for (DownRequest r : this.unfinishedRequests) {
			DownRequest copy = r.clone();
			copy.mHttp = null;
			list.add(copy);
		}
		for (DownRequest r : this.finishedRequests) {
			DownRequest copy = r.clone();
			copy.mHttp = null;
			list.add(copy);
		}
		long id = DownloadCache.saveDownInfos(list);
		Logger.d(TAG, "缓存到DB数量：" + id);
	}

	public synchronized void updateMem(DownRequest request) {
		// The contains check makes repeat calls for the same completed request do nothing;
		// otherwise it moves to the front of finished, is marked complete and saved.
		if (request != null && request.progress == 100 && !finishedRequests.contains(request)) {
			unfinishedRequests.remove(request);
			finishedRequests.add(0, request);
			request.downStatus = Constants.DOWN_COMPLETE;
			if (request.finishCondition == Constants.FINISH_CONDITION_DOWN) {
				// 发出广播通知文件下载完毕
				Intent intent = new Intent();
				// Sent only when finishCondition asks for it, carrying the appid as APK_ID.
				intent.setAction("com.fensavo.octopus.HAVE_DOWNLOADED");
				intent.putExtra("APK_ID", request.APPID);
				AppGlobals.sMainContext.sendBroadcast(intent);
			}
			updateDB(request);
		}
	}

	/**
	 * Posts user id and token, or -1 for both when logged out, with appid, screen size, a validate
	 * pair and IMEI. On result "S", the returned downURL, with spaces encoded as %20, is appended
	 * to the download host and stored on the request. An empty reply or any other result throws,
	 * so run() marks an error; a server message is toasted first.
	 */
	private void fetchDownloadUrl(DownRequest request) throws Exception {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (AppGlobals.isLogin()) {
			params.add(new BasicNameValuePair("userId", AppGlobals.user.id));
			params.add(new BasicNameValuePair("token", AppGlobals.user.token));
		} else {
			params.add(new BasicNameValuePair("userId", "-1"));
			params.add(new BasicNameValuePair("token", "-1"));
		}

		params.add(new BasicNameValuePair("appid", request.APPID));
		params.add(new BasicNameValuePair("resolution_width", String.valueOf(CommonUtils.mScreenWidth)));
		params.add(new BasicNameValuePair("resolution_height", String.valueOf(CommonUtils.mScreenHeight)));
		params.add(DeviceUtil.getValidate(AppGlobals.sMainContext));
		params.add(new BasicNameValuePair("IMEI", DeviceUtil.getIMEI(AppGlobals.sMainContext)));

		Logger.d(TAG, "下载请求URL：http://app.sample-market.example:8080/bridge/android/appDown.shtml"
				+ CommonUtils.getParamsStr(params));

		byte[] data = HttpClient.getInstance().executePost(
				"http://app.sample-market.example:8080/bridge/android/appDown.shtml", params);

		if (data == null || data.length == 0) {
			throw new RuntimeException("未从下载接口获取数据");
		} else {
			String back = new String(data, "UTF-8");
			Logger.d(TAG, "下载接口获取的数据：" + (back == null ? "" : back));

			ResponseData rpData = JSON.parseObject(back, ResponseData.class);
			if ("S".equals(rpData.result)) {
				JSONObject jo = JSONObject.parseObject(rpData.datas);
				request.URL = "http://download.sample-market.example:8083/upload"
						+ jo.getString("downURL").replace(" ", "%20");
			} else {
				if (rpData.resultMsg != null) {
					AppGlobals.mMainHandler.post(new ResultToastTask(DownManager.this, rpData));
				}
				throw new RuntimeException("后台未正确返回数据");
			}
		}
	}

	/**
	 * True if this call aborted a live request; false when no request is attached yet or it was
	 * already aborted; callers set isAbort themselves so run() treats the failure as a pause.
	 */
	public boolean abortRequest(DownRequest request) {
		boolean aborted = false;
		if (request.mHttp != null && !request.mHttp.isAborted()) {
			request.mHttp.abort();
			aborted = request.mHttp.isAborted();
		}
		return aborted;
	}

	/**
	 * Pauses every unfinished request and clears the pending queue; requests stay in unfinished,
	 * so a later loadData can queue them again.
	 */
	public void clearDownRequests() {
		for (DownRequest r : unfinishedRequests) {
			r.isAbort = true;
			r.downStatus = Constants.DOWN_PAUSE;
			abortRequest(r);
		}
		pendingRequests.clear();
	}

	/**
	 * True if either list holds the appid, whatever its progress.
	 */
	public boolean isHasDowned(String apkid) {
		for (DownRequest r : unfinishedRequests) {
			if (apkid != null && apkid.equals(r.APPID)) {
				return true;
			}
		}
		for (DownRequest r : finishedRequests) {
			if (apkid != null && apkid.equals(r.APPID)) {
				return true;
			}
		}
		return false;
	}
}
