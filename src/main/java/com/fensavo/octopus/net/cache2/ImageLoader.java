/*
 * Singleton that delivers Bitmaps for image URLs: loadBitmap answers at once from ImageCache when
 * it can, otherwise queues an ImageRequest. Queued requests run newest first on a three-thread
 * pool, with activeCount capping tasks in flight. Each task downloads through HttpClient, stores
 * via ImageCache.putImage, fills the request's bitmap and posts a CallbackRunnable to the main
 * thread, then starts the next pending request.
 */
package com.fensavo.octopus.net.cache2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.fensavo.octopus.net.http.HttpClient;
import com.fensavo.octopus.util.NetworkUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoader {

	private final static String TAG = ImageLoader.class.getName();

	private static ImageLoader instance = null;

	public interface ImageCallback {
		public void imageCallback(Bitmap bitmap);
	}

	/**
	 * Tasks handed to the executor and not yet finished; raised in startPendingLoads, lowered when
	 * each run ends.
	 */
	private AtomicInteger activeCount = new AtomicInteger(0);

	private final static int LOAD_THREAD_NUM = 3;

	private final List<String> allowedExtensions = Arrays.asList("bmp", "jpg",
			"jpeg", "png");

	// 固定大小的线程池
	private ExecutorService executor = Executors
			.newFixedThreadPool(LOAD_THREAD_NUM);

	private final List<ImageRequest> pendingRequests = Collections
			.synchronizedList(new LinkedList<ImageRequest>());

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
	}

	private class ImageLoadTask extends Thread {
		private ImageRequest request;

		public ImageLoadTask(ImageRequest request) {
			this.request = request;
		}

		protected void onBeforeLoad() {

		}

		protected void onAfterLoad() {

		}

		/**
		 * Only memory is checked because loadBitmap already tried disk; after a download the
		 * bitmap is read back from memory, so the caller gets the stored thumbnail, or null
		 * without network or data.
		 */
		protected void loadImage() {
			Bitmap bitmap = ImageCache.getImageFromCache(request.url);
			// 内存中没有且有网络时 下载并缓存
			if (bitmap == null) {
				if (NetworkUtils.isNetworkAvailable()) {

					byte[] data = HttpClient.getInstance()
							.executeGet(request.url);
					if (data != null) {
						ImageCache.putImage(request.url, data);
					}
					bitmap = ImageCache.getImageFromCache(request.url);
				}
			}

			request.bitmap = bitmap;

		}

		@Override
		public void run() {
			try {
				onBeforeLoad();
				loadImage();
				onAfterLoad();
			} catch (Exception ex) {
				ImageCache.removeImage(request.url);
			} finally {
				postResult(request);
				activeCount.decrementAndGet(); // 标识减一
				startPendingLoads();
			}
		}
	}

	private synchronized void startPendingLoads() {
		// Takes from the head, where enqueueRequest inserts, so the latest request starts first.
		while (activeCount.get() < LOAD_THREAD_NUM && !pendingRequests.isEmpty()) {
			activeCount.incrementAndGet();
			ImageRequest request = pendingRequests.get(0);
			executor.execute(new ImageLoadTask(request));
			pendingRequests.remove(0);
		}
	}

	private synchronized void enqueueRequest(ImageRequest request) {
		// 优先加入最新请求
		pendingRequests.add(0, request);
		startPendingLoads();
	}

	public void clearImageRequests() {
		pendingRequests.clear();
	}

	private boolean isImageFile(String url) {
		String ext = "";
		if (url != null && url.lastIndexOf(".") > 0 && url.length() > 1) {
			ext = url.substring(url.lastIndexOf(".") + 1, url.length())
					.toLowerCase();
		}
		return allowedExtensions.contains(ext);
	}

	public Bitmap loadBitmap(final String url, final ImageCallback callback) {
		if (!isImageFile(url)) {
			callback.imageCallback(null);
			return null;
		}
		// A hit calls back synchronously on the caller's thread; a miss returns null and calls
		// back later on the main thread.
		Bitmap bitmap = ImageCache.getImage(url);
		if (bitmap != null) {
			callback.imageCallback(bitmap);
		} else {
			ImageRequest request = new ImageRequest(callback, url);
			enqueueRequest(request);
		}
		return bitmap;
	}

	private void postResult(final ImageRequest request) {
		// 在主线程回调结果
		mainHandler.post(new CallbackRunnable(this, request));
	}

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	public void shutDown() {
	}
}
