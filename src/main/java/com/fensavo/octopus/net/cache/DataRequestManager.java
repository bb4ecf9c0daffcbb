/*
 * Singleton that queues data requests, runs at most three at a time on a fixed thread pool, and
 * posts results back to the main thread through a Handler. loadData wraps its arguments in a
 * DataRequest and puts it at the front of the pending list. dispatch moves requests from the front
 * into RequestTasks while fewer than three are active. Each task posts preExecute and makes a POST
 * via HttpClient when the network is available. In its finally block it notifies, decrements the
 * active count and calls dispatch again, which keeps draining the queue.
 */
package com.fensavo.octopus.net.cache;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.ResponseData;
import com.fensavo.octopus.net.http.HttpClient;
import com.fensavo.octopus.util.Logger;
import com.fensavo.octopus.util.NetworkUtils;
import com.fensavo.octopus.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;

public class DataRequestManager {
    private static final String TAG = DataRequestManager.class.getName();
    private static DataRequestManager instance = null;
    /**
     * Number of tasks handed to the executor and not yet finished. dispatch increments it and each
     * task's finally block decrements it, so it must stay balanced for the limit of three to hold.
     */
    private AtomicInteger activeCount = new AtomicInteger(0);
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * New requests go to index 0 and dispatch takes from index 0, so the most recent request
     * starts first.
     */
    private final List<DataRequest> pendingRequests = Collections.synchronizedList(new LinkedList<DataRequest>());

    /**
     * Extends Thread but is only submitted to the executor as a Runnable, so it runs on a pool
     * thread.
     */
    class RequestTask extends Thread {
        DataRequest request;

        public RequestTask(DataRequest dataRequest) {
            this.request = dataRequest;
        }

        /**
         * Decodes the body as UTF-8 JSON into ResponseData. A result of "S" marks success with
         * datas as the value; anything else is an error carrying resultMsg. A null value becomes
         * "" so callbacks get a string. A null or empty body sets the exception status and leaves
         * mValue unchanged. A malformed body throws out to run, which records the exception
         * status.
         */
        private void parseResponse(DataRequest dataRequest, byte[] body) throws UnsupportedEncodingException {
            if (body != null && body.length != 0) {
                ResponseData responseData = JSON.parseObject(new String(body, "UTF-8"), ResponseData.class);
                if ("S".equals(responseData.result)) {
                    dataRequest.dataStatus = Constants.QEQUEST_SUCCEED;
                    dataRequest.mValue = responseData.datas;
                } else {
                    dataRequest.dataStatus = Constants.QEQUEST_ERROR;
                    dataRequest.mValue = responseData.resultMsg;
                }
                if (dataRequest.mValue == null) {
                    dataRequest.mValue = "";
                }
            } else {
                dataRequest.dataStatus = Constants.QEQUEST_EXCEPTION;
            }
        }

        protected void postPreExecute() {
            if (this.request.callback != null) {
                DataRequestManager.this.mainHandler.post(new PreExecuteRunnable(this));
            }
        }

        /**
         * Without a network the request gets QEQUEST_NO_NET and no HTTP call is made. Otherwise
         * the POST result is parsed, and a null body becomes the exception status.
         */
        protected void executeRequest() throws UnsupportedEncodingException {
            Logger.d(DataRequestManager.TAG, "start request");
            new StringBuilder(String.valueOf(this.request.url)).append(this.request.params != null ? JSON.toJSONString(this.request.params) : "").toString();
            byte[] bArr = null;
           if (bArr != null) {
                parseResponse(this.request, null);
            } else if (NetworkUtils.isNetworkAvailable()) {
                parseResponse(this.request, HttpClient.getInstance().executePost(this.request.url, this.request.params));
            } else {
                this.request.dataStatus = Constants.QEQUEST_NO_NET;
            }
            Logger.d(DataRequestManager.TAG, "end request");
        }

        /**
         * The finally block runs whether or not the request threw: it posts the callback, frees a
         * slot and starts the next pending request. Skipping the decrement would permanently lower
         * the number of concurrent tasks.
         */
        public void run() {
            try {
                postPreExecute();
                executeRequest();
            } catch (Exception e) {
                // The cache key is the url followed by the JSON form of params, or by nothing when
                // params is null.
                DataCacheManager.removeData(new StringBuilder(String.valueOf(this.request.url)).append(this.request.params != null ? JSON.toJSONString(this.request.params) : "").toString());
                this.request.dataStatus = Constants.QEQUEST_EXCEPTION;
                e.printStackTrace();
            } finally {
                DataRequestManager.this.notifyCallback(this.request);
                DataRequestManager.this.activeCount.decrementAndGet();
                DataRequestManager.this.dispatch();
            }
        }
    }

    public interface DataCallback {
        void dataCallback(boolean isTop, int status, String value, String url, List<NameValuePair> params, String defValue);

        void preExecute(String url, List<NameValuePair> params, String defValue);
    }

    /**
     * enqueue and dispatch both lock the manager, so queue changes and active-count checks from
     * callers and finishing tasks do not interleave.
     */
    private synchronized void enqueue(DataRequest dataRequest) {
            this.pendingRequests.add(0, dataRequest);
            dispatch();
    }

    private synchronized void dispatch() {
        // Example: with two tasks active and three pending, one task starts, active becomes 3, and
        // two requests wait until a finishing task calls dispatch.
        while (this.activeCount.get() < 3 && !this.pendingRequests.isEmpty()) {
            this.activeCount.incrementAndGet();
            this.executor.execute(new RequestTask(this.pendingRequests.get(0)));
            this.pendingRequests.remove(0);
        }
    }

    /**
     * Logs the outcome, then posts a CallbackRunnable to the main thread; a request without a
     * callback is only logged.
     */
    private void notifyCallback(DataRequest request) {
        Logger.d(TAG, "resData mView:" + (request.callback != null ? request.callback.getClass().getName() : "") + " url:" + (request.url != null ? request.url : "") + CommonUtils.getParamsStr(request.params) + " mDefValue:" + request.mDefValue + " 返回数据：" + (request.mValue != null ? request.mValue : ""));
        Logger.d(TAG, "返回数据状态："+String.valueOf(request.dataStatus));

        if (request.callback != null) {
            mainHandler.post(new CallbackRunnable(this, request));
        }
    }

    private DataRequestManager() {
    }

    /**
     * Double-checked lazy creation: the first caller builds the instance and later calls return
     * it.
     */
    public static DataRequestManager getInstance() {
        if (instance == null) {
            synchronized (DataRequestManager.class) {
                if (instance == null) {
                    instance = new DataRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only pending requests whose url contains urlPart are removed; running ones still complete.
     * The list's own lock must be held while iterating a synchronized list.
     */
    public synchronized void clearDataRequest(String urlPart) {
        synchronized (this.pendingRequests) {
            Iterator<DataRequest> iterator = this.pendingRequests.iterator();
            while (iterator.hasNext()) {
                DataRequest dataRequest = iterator.next();
                if (dataRequest.url != null && dataRequest.url.contains(urlPart)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Empties only the pending queue; tasks already running still finish and deliver their
     * callbacks.
     */
    public void clearDataRequests() {
        this.pendingRequests.clear();
    }

    /**
     * Bound to the main looper, so preExecute and dataCallback run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passes "-1" as the default value that is handed back to the callback.
     */
    public void loadData(DataCallback callback, String url, List<NameValuePair> params) {
        loadData(callback, url, params, "-1");
    }

    public void loadData(DataCallback callback, String url, List<NameValuePair> params, String defValue) {
        enqueue(new DataRequest(callback, url, params, defValue));
        return;
    }

    public void shutDown() {
    }
}
