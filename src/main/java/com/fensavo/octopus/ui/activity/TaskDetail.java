/*
 * Activity that shows one task's app details, drives a single download/install/open button and
 * runs a timed trial that earns gold. onCreate wires views, listeners and intent parameters, and
 * the first onResume requests the detail. dataCallback routes replies by URL: the detail reply
 * fills the views and builds or reuses the DownRequest behind the button, and the usage reply
 * updates the stored activation count. Clicks on the button go through handleDownClick, and every
 * status change is redrawn by refreshDownButton. Opening or installing the app starts trialTimer;
 * the next onResume stops it, checks the required period and reports usage. DownManager callbacks
 * are registered in onResume and cleared in onPause.
 */
package com.fensavo.octopus.ui.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.cache.AlarmDao;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.down.DownManager;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.game.bean.TaskCondition;
import com.fensavo.octopus.net.bean.AlarmBean;
import com.fensavo.octopus.net.bean.PublisTask;
import com.fensavo.octopus.net.bean.TaskDetailBean;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.net.cache2.ImageLoader;
import com.fensavo.octopus.ui.adapter.GalleryImageAdapter;
import com.fensavo.octopus.ui.dialog.LoginPromptDialog;
import com.fensavo.octopus.ui.dialog.ShareDialog;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.util.AppManager;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.DeviceUtil;
import com.fensavo.octopus.util.NetworkUtils;
import com.fensavo.octopus.util.PackageUtils;
import com.fensavo.octopus.util.UsageTimer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 任务详情页界面
 * 
 */
public class TaskDetail extends BaseActivity implements View.OnClickListener, DownManager.DownCallback,
        DataRequestManager.DataCallback {

    private TextView         titleText, introButton, introImage, conditionButton, conditionImage, contentText,
                             nameText, goldNumText, downloadCountText, systemText, uploadDateText, apkSizeText,
                             versionText, sourceText, ratingText, costText, installText, leftTitleText;
    private GalleryImageAdapter galleryAdapter;
    private Gallery           gallery;
    private LinearLayout      retryLayout, shareLayout, galleryLayout, goldLayout;
    private CommonLoadingWidget loadingWidget;
    private RatingBar          ratingBar;
    private ImageView          smallIcon;
    /**
     * Description and completeDescription start as empty strings, so the tab clicks in onClick can
     * call replace before any detail has arrived.
     */
    private String             description = "", completeDescription = "", taskGold;
    /**
     * Despite its name, onResume uses this as a load-once flag: it is set before the first
     * loadTaskDetail call, so later resumes do not reload the detail.
     */
    protected boolean          hasLoggedIn   = false;
    /**
     * Formats the APK size in megabytes with two decimals, e.g. 1.5 becomes "1.50".
     */
    private DecimalFormat      sizeFormat = new DecimalFormat("##0.00");

    private View               downDetailButton;    // 下载按钮
    private TextView           downDetailText;      // 下载按钮上的文字
    private ProgressBar        downProgressBar;     // 下载按钮下边的进度条
    private String             appId;               // App的id
    private String             taskName;            // 任务名字
    private String             apkSize;             // Apk大小
    private String             iconUrl;             // 图标的下载URL
    private String             version;             // Apk的版本
    private String             packageName;         // Apk的包名
    private int                finishCondition;     // 完成任务所需的条件
    /**
     * The request the download button reflects; it comes from DownManager or is created in
     * handleTaskDetailResult, and stays null until the detail reply succeeds.
     */
    DownRequest downRequest;
    /**
     * Set by refreshDownButton when the finished file exists on disk; a true value skips the
     * non-Wi-Fi warning in onClick.
     */
    private boolean            isDownloaded = false;// 是否下载完毕

    /**
     * Read from the ISFINISHED intent extra; when true the gold row is hidden after the detail
     * loads.
     */
    private boolean            isFinished   = false;                 // 任务是否完成
    /**
     * The first onResume is the normal start of the activity; only later resumes count as
     * returning from a trial of the task's app.
     */
    private boolean            firstResume  = true;
    /**
     * Task data passed in the intent under "data"; its list holds one TaskCondition per
     * activation, indexed by activeTimes.
     */
    private PublisTask         publishTask  = null;
    private UsageTimer         trialTimer   = null;
    /**
     * Milliseconds spent away from the activity, as returned by trialTimer.stopTimer and compared
     * against the condition's period in seconds times 1000.
     */
    private long               stayTime     = 0;
    /**
     * Decided once in initParams from the stored AlarmBean; it gates the trial timer, the trial
     * hint and the saving of a new activation.
     */
    private boolean            timerEnabled = false; // 定时器是否执行

    /**
     * 请求任务详情,请求参数：用户ID 用户令牌 任务ID
     */
    private void loadTaskDetail() {
        // Guests send "-1" for both userId and token so the server still gets the full parameter
        // set; the task id comes from the TASKID extra.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        if (AppGlobals.isLogin()) {
            hasLoggedIn = true;
            nvps.add(new BasicNameValuePair("userId", AppGlobals.user.id));
            nvps.add(new BasicNameValuePair("token", AppGlobals.user.token));
        } else {
            nvps.add(new BasicNameValuePair("userId", "-1"));
            nvps.add(new BasicNameValuePair("token", "-1"));
        }
        nvps.add(new BasicNameValuePair("taskId", getIntent().getStringExtra("TASKID")));
        // The reply arrives in dataCallback, which matches this URL and hands it to
        // handleTaskDetailResult; preExecute shows the loading widget for the same URL.
        DataRequestManager.getInstance().loadData(this, "http://app.example:8080/bridge/android/taskDetail.shtml", nvps);
    }

    /**
     * 处理下载-安装-打开操作
     * 
     * @param request
     */
    void handleDownClick(DownRequest request) {

        // Treats downStatus as a state machine: a click starts, pauses, retries, installs or opens
        // depending on the current state, and the button is redrawn at the end.
        switch (request.downStatus) {
            // UPDATE and CLICK first post an "added to downloads" notification and then fall
            // through into the PAUSE branch, which starts the download.
            case Constants.DOWN_UPDATE:
            case Constants.DOWN_CLICK:
                AppManager.addNotification(this, downRequest.NAME, getString(R.string.down_add_suc));
                // 无 break，继续开始下载
            case Constants.DOWN_PAUSE:
                request.downStatus = Constants.DOWN_DOWNING;
                request.isAbort = false;
                DownManager.getInstance().loadData(this, request);
                break;
            // A click while downloading acts as pause; the isAbort check keeps a second click from
            // aborting the same request twice.
            case Constants.DOWN_DOWNING:
                if (!request.isAbort) {
                    request.isAbort = true;
                    DownManager.getInstance().abortRequest(request);
                }
                break;
            case Constants.DOWN_ERROR:
                request.isAbort = false;
                request.downStatus = Constants.DOWN_DOWNING;
                DownManager.getInstance().loadData(this, request);
                break;
            // Compares the downloaded APK's version with the installed one: a result of 0 or less
            // (installed is the same or newer) opens the app, otherwise it installs. Example:
            // downloaded 2.0 against installed 1.5 gives a positive result, so setupApp runs.
            case Constants.DOWN_COMPLETE:
                if (PackageUtils.isInstalled(this, request.PACKAGE_NAME)) {
                    String newVersion = PackageUtils.getVersionByPath(this, DownManager.getInstance()
                                    .getDownPath(request.APPID));
                    String currentVersion = PackageUtils.getVersion(this, request.PACKAGE_NAME);
                    int result = PackageUtils.compareVersion(newVersion, currentVersion);
                    if (result <= 0) {
                        // The trial timer starts before leaving the activity so the time spent in
                        // the app is measured until the next onResume.
                        if (isTrialActive()) {
                            trialTimer.startTimer(request.PACKAGE_NAME);
                        }
                        PackageUtils.openApp(this, request.PACKAGE_NAME);
                    } else {
                        if (isTrialActive()) {
                            trialTimer.startTimer(request.PACKAGE_NAME);
                        }
                        PackageUtils.setupApp(this, DownManager.getInstance().getDownPath(request.APPID));
                    }
                } else {
                    // Not installed at all, so the downloaded file is installed; the trial timer
                    // still starts first.
                    if (isTrialActive()) {
                        trialTimer.startTimer(request.PACKAGE_NAME);
                    }
                    PackageUtils.setupApp(this, DownManager.getInstance().getDownPath(request.APPID));
                }
                break;
            default:
                break;
        }
        // Redraws the button so the text matches the status just set above, e.g. "pause" after a
        // download starts.
        refreshDownButton(request, downDetailText);
    }

    /**
     * 根据下载状态，处理下载按钮的显示
     * 
     * @param textView
     *             下载按钮上的文字
     */
    private void refreshDownButton(DownRequest request, TextView textView) {
        // A null request leaves the button as it is; this happens before the detail reply has
        // built downRequest.
        if (request != null) {
            downProgressBar.setProgress(downRequest.progress);
            switch (request.downStatus) {
                case Constants.DOWN_CLICK: // 未下载
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                                                    R.drawable.icon_45_3_2_07), null, null, null);
                    textView.setText(getString(R.string.downText));
                    break;
                case Constants.DOWN_WAIT: // 等待中
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                                                    R.drawable.icon_45_3_2_15), null, null, null);
                    textView.setText(getString(R.string.waitText));
                    break;
                case Constants.DOWN_DOWNING: // 下载中
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                                                    R.drawable.icon_45_3_2_05), null, null, null);
                    textView.setText(getString(R.string.pauseText));
                    break;
                case Constants.DOWN_PAUSE: // 已暂停
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                                                    R.drawable.icon_45_3_2_03), null, null, null);
                    textView.setText(getString(R.string.continueText));
                    break;
                case Constants.DOWN_ERROR: // 下载失败
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                                                    R.drawable.icon_45_3_2_13), null, null, null);
                    textView.setText(getString(R.string.tryagainText));
                    break;
                case Constants.DOWN_COMPLETE: // 下载完成
                    // Finished and the installed version is the same as or newer than the
                    // downloaded file: the button shows "open", or the trial hint when
                    // showTrialHint returns true.
                    if (PackageUtils.isInstalled(this, request.PACKAGE_NAME)
                                    && PackageUtils.compareVersion(PackageUtils.getVersionByPath(this,
                                                    DownManager.getInstance().getDownPath(request.APPID)),
                                    PackageUtils.getVersion(this, request.PACKAGE_NAME)) <= 0) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                                                        R.drawable.icon_45_3_2_11), null, null, null);
                        if (!showTrialHint(textView)) {
                            textView.setText(getString(R.string.openText));
                        }
                        break;
                    }
                    // With no known download path the button is left unchanged.
                    String path = DownManager.getInstance().getDownPath(request.APPID);
                    if (path == null || "".equals(path)) break;
                    File file = new File(path);
                    // The finished file was removed from storage, so the request is reset to CLICK
                    // at zero progress, dropped from both of DownManager's lists and the stored
                    // state is rewritten, letting the next click download again.
                    if (!file.exists()) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                                                        R.drawable.icon_45_3_2_07), null, null, null);
                        textView.setText(getString(R.string.downText));
                        isDownloaded = false;
                        downProgressBar.setProgress(0);
                        downRequest.isDelete = true;
                        downRequest.isAbort = true;
                        downRequest.progress = 0;
                        downRequest.downStatus = Constants.DOWN_CLICK;
                        DownManager.getInstance().abortRequest(request);
                        DownManager.getInstance().getUnfinishedRequests().remove(request);
                        DownManager.getInstance().getFinishedRequests().remove(request);
                        DownManager.getInstance().updateDB(null);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                                                        R.drawable.icon_45_3_2_09), null, null, null);
                        textView.setText(getString(R.string.installText));
                        isDownloaded = true;
                    }
                    break;
                // A newer version is available for an installed app; progress resets to 0 because
                // no download of the new version has started.
                case Constants.DOWN_UPDATE: // 有新版本
                    downDetailText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                                                    R.drawable.icon_45_3_2_19), null, null, null);
                    downDetailText.setText(getString(R.string.updataVer));
                    downProgressBar.setProgress(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the per-app flow list for the trial to the server together with the elapsed trial
     * time; it returns without a request when DeviceUtil reports no flows for this id.
     */
    private void reportAppUsage(String id, String time) {
        List<?> flows = DeviceUtil.getListAppFlows(this, id);
        if (flows.size() == 0) return;
        // Account values come from ConfigPreferences with "-1" as the default, matching the guest
        // values used in loadTaskDetail.
        List<NameValuePair> nmps = new ArrayList<NameValuePair>();
        // 添加账户信息
        nmps.add(new BasicNameValuePair("userId", ConfigPreferences.getInstance().getString(
                                        "LOGIN_ID", "-1")));
        nmps.add(new BasicNameValuePair("token", ConfigPreferences.getInstance().getString(
                                        "LOGIN_TOKEN", "-1")));
        // 序列化流量统计列表
        nmps.add(new BasicNameValuePair("apps", JSON.toJSONString(flows)));
        nmps.add(new BasicNameValuePair("IMEI", DeviceUtil.getIMEI(AppGlobals.sMainContext)));
        nmps.add(DeviceUtil.getValidate(AppGlobals.sMainContext));// 数据校验
        // Period is the elapsed milliseconds as text, e.g. "65000" for 65 seconds; the reply is
        // handled in the appUsingFlow branch of dataCallback.
        nmps.add(new BasicNameValuePair("period", time));
        DataRequestManager.getInstance().loadData(this, "http://app.example:8080/bridge/android/appUsingFlow.shtml", nmps, null);
    }

    /**
     * Fills the page from the detail reply and then decides the download state; any failure
     * status, or an exception while parsing, leaves the loading widget in its retry state.
     */
    private void handleTaskDetailResult(boolean isTop, int status, String result, String url, List<NameValuePair> list, String tag) {
        switch (status) {
            case Constants.QEQUEST_NO_NET:
            case Constants.QEQUEST_EXCEPTION:
            case Constants.QEQUEST_ERROR:
                try {
                    loadingWidget.retryLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingWidget.retryLoading();
                }
                break;
            case Constants.QEQUEST_SUCCEED:
                try {
                    // A null parse result returns without closing the loading widget.
                    TaskDetailBean detail = JSON.parseObject(result, TaskDetailBean.class);
                    if (detail == null) return;
                    if (isValidText(detail.taskName)) {
                        nameText.setText(detail.taskName);
                    }

                    if (isValidText(detail.taskGold)) {
                        goldNumText.setText(detail.taskGold);
                        taskGold = detail.taskGold;
                    }

                    if (isValidText(detail.curNumber)) {
                        downloadCountText.setText(detail.curNumber);
                    }

                    if (isValidText(detail.system)) {
                        systemText.setText(detail.system);
                    }

                    if (isValidText(detail.apkSize)) {
                        // The server sends the size in bytes, divided here by 1048576; e.g.
                        // "5242880" shows as "5.00M". A non-numeric value throws and the outer
                        // catch shows retry.
                        float size = Float.parseFloat(detail.apkSize) / (1024 * 1024);
                        apkSizeText.setText(sizeFormat.format(size) + "M");
                        apkSize = detail.apkSize;
                    }
                    if (isValidText(detail.version)) {
                        versionText.setText(detail.version);
                        version = detail.version;
                    }
                    if (isValidText(detail.companyName)) {
                        sourceText.setText(detail.companyName);
                    }
                    if (isValidText(detail.taskName)) {
                        titleText.setText(detail.taskName);
                        taskName = detail.taskName;
                    }

                    if (isValidText(detail.iconUrl)) {
                        iconUrl = detail.iconUrl;
                        setImages(smallIcon);
                    }
                    if (isValidText(detail.rating)) {
                        ratingBar.setRating(Float.parseFloat(detail.rating));
                        ratingText.setText(detail.rating + getText(R.string.down_fen));
                    }

                    if (isValidText(detail.description)) {
                        description = detail.description;
                    }
                    if (isValidText(detail.completeDescription)) {
                        completeDescription = detail.completeDescription;
                        contentText.setText(completeDescription);
                    }
                    // Copied even when absent, so it keeps whatever default the bean holds.
                    finishCondition = detail.finishCondition;

                    if (isValidText(detail.package_name)) {
                        packageName = detail.package_name;
                        if (PackageUtils.isInstalled(this, detail.package_name)) {
                            installText.setText(getText(R.string.down_install));
                        } else {
                            // 未安装
                            if (!PackageUtils.isInstalled(this, detail.package_name)) {
                                installText.setText(getText(R.string.down_no_install));
                            }
                        }
                    }
                    if (isValidText(detail.appID)) {
                        appId = detail.appID;
                    }
                    if (!"".equals(detail.costType)) {
                        // 0 shows "free" and 1 shows "temporarily free"; any other value leaves
                        // the text as laid out.
                        switch (detail.costType) {
                            case 0:
                                costText.setText(getText(R.string.down_free));
                                break;
                            case 1:
                                costText.setText(getText(R.string.down_interim_free));
                                break;
                            default:
                                break;
                        }
                    }
                    // Without screenshots the whole gallery block is hidden instead of showing an
                    // empty Gallery.
                    if (detail.images == null || detail.images.size() == 0) {
                        galleryLayout.setVisibility(View.GONE);
                    } else {
                        galleryAdapter = new GalleryImageAdapter(this, detail.images);
                        gallery.setAdapter(galleryAdapter);
                        gallery.setSelection(0);
                    }

                    if (isFinished) {
                        goldLayout.setVisibility(View.GONE);
                    } else {
                        goldLayout.setVisibility(View.VISIBLE);
                    }
                    // The publish date is split on "-" and its first three parts joined with dots;
                    // fewer parts throw an index exception that is caught here so the rest of the
                    // page still loads.
                    try {
                        if (detail.publishDate != null) {
                            String[] date = detail.publishDate.split("-");
                            StringBuilder uDate = new StringBuilder();
                            uDate.append(date[0]).append(".").append(date[1]).append(".").append(date[2]);
                            uploadDateText.setText(uDate.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reuses any request DownManager already tracks for this app so the button
                    // reflects a download in progress or already finished.
                    downRequest = DownManager.getInstance().getDownRequest(detail.appID);
                    // 如果任务需要更新也不在下载列表中
                    if (detail != null && detail.version != null
                                    && PackageUtils.isInstalled(this, detail.package_name)
                                    && PackageUtils.compareVersion(PackageUtils.getVersion(this, detail.package_name),
                                    detail.version) < 0
                                    && downRequest == null) {
                        // Installed version older than the server's and no tracked request: a new
                        // request marked UPDATE. It relies on apkSize set above; if the size was
                        // missing, Long.parseLong throws and the outer catch shows retry.
                        downRequest = new DownRequest(appId, taskName, iconUrl, version, packageName, Long
                                        .parseLong(apkSize), finishCondition);
                        downRequest.downStatus = Constants.DOWN_UPDATE;
                    } else {
                        // No tracked request, or one for a version older than the server's: start
                        // from a fresh request in the CLICK state.
                        if (downRequest == null || downRequest != null
                                        && downRequest.mVersion != null
                                        && PackageUtils.compareVersion(downRequest.mVersion, detail.version) < 0) {
                            downRequest = new DownRequest(appId, taskName, iconUrl, version, packageName, Long
                                            .parseLong(apkSize), finishCondition);
                            downRequest.downStatus = Constants.DOWN_CLICK;
                        }
                        // 判断是否安装
                        if (detail != null && detail.version != null
                                        && PackageUtils.isInstalled(this, detail.package_name)
                                        && PackageUtils.getVersion(this, detail.package_name).
                                        compareTo(detail.version) == 0) {
                            downRequest.downStatus = Constants.DOWN_COMPLETE;
                        }
                    }
                    // The loading widget closes only after the button has been drawn, so the page
                    // never shows a blank button state.
                    refreshDownButton(downRequest, downDetailText);
                    loadingWidget.closeLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingWidget.retryLoading();
                }
                break;
        }
    }

    /**
     * Shows "try for N seconds to earn M gold" in place of "open" when a trial is active, at least
     * one activation is done, and the stored AlarmBean still has time; the returned true tells the
     * caller to skip the "open" text.
     */
    private boolean showTrialHint(TextView textView) {
        boolean isShow = false;
        if (publishTask != null && timerEnabled
                && publishTask.list.size() != 0
                && publishTask.activeTimes < publishTask.list.size()
                && publishTask.activeTimes != 0) {
            AlarmDao alarmDao = AlarmDao.newDBAlarm(this);
            AlarmBean alarmBean = alarmDao.get(publishTask.appId);
            if (alarmBean != null && alarmBean.haveTime()) {
                TaskCondition taskCondition = publishTask.list.get(publishTask.activeTimes);
                textView.setText("体验" + taskCondition.period + "秒即可获得" + taskCondition.goldNum + "金币");
                isShow = true;
            }
        }
        return isShow;
    }

    /**
     * True when a task was passed in, the timer is enabled and activeTimes still indexes a
     * condition. Example: a list of 3 with activeTimes 3 gives false, because every condition is
     * used.
     */
    private boolean isTrialActive() {
        return publishTask != null && timerEnabled
                    && publishTask.list.size() != 0
                    && publishTask.activeTimes < publishTask.list.size() ? true : false;
    }

    /**
     * True only for a non-null, non-empty string; detail fields failing this check leave their
     * views at the layout defaults.
     */
    private boolean isValidText(String str) {
        return !"".equals(str) && str != null ? true : false;
    }

    /**
     * Both server calls share this callback, so the reply is told apart by its URL.
     */
    @Override
    public void dataCallback(boolean isTop, int status, String result, String url, List<NameValuePair> list, String tag) {
        if ("http://app.example:8080/bridge/android/taskDetail.shtml".equals(url)) {
            handleTaskDetailResult(isTop, status, result, url, list, tag);
        } else if ("http://app.example:8080/bridge/android/appUsingFlow.shtml".equals(url)) {
            switch (status) {
                case Constants.QEQUEST_SUCCEED:
                    downDetailText.setText(getString(R.string.openText));
                    AlarmDao alarmDao = AlarmDao.newDBAlarm(this);
                    AlarmBean alarmBean = alarmDao.get(publishTask.appId);
                    if (publishTask != null && publishTask.list.size() > publishTask.activeTimes) {
                        TaskCondition taskCondition = publishTask.list.get(publishTask.activeTimes);
                        Toast.makeText(this, "你已成功获得" + taskCondition.goldNum + "金币!", Toast.LENGTH_SHORT).show();
                    }
                    if (alarmBean != null) {
                        int act = alarmBean.getActiveTimes();
                        alarmBean.firstTime = System.currentTimeMillis();
                        alarmBean.setActiveTimes(++act);
                        AlarmDao.newDBAlarm(this).update(alarmBean);
                    }
                    break;
                // On a failed report the stored activation count goes down by one.
                case Constants.QEQUEST_NO_NET:
                case Constants.QEQUEST_EXCEPTION:
                case Constants.QEQUEST_ERROR:
                    alarmDao = AlarmDao.newDBAlarm(this);
                    alarmBean = alarmDao.get(publishTask.appId);
                    if (alarmBean != null) {
                        int act = alarmBean.getActiveTimes();
                        alarmBean.setActiveTimes(--act);
                        alarmDao.update(alarmBean);
                    }
                    break;
            }
        }

    }

    /**
     * DownManager reports every request to the one registered callback, so only a matching APPID
     * redraws this page's button.
     */
    @Override
    public void downCallback(boolean success, DownRequest request) {
        if (downRequest != null && request != null && downRequest.APPID != null
                && downRequest.APPID.equals(request.APPID)) {
            refreshDownButton(downRequest, downDetailText);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        introButton.setOnClickListener(this);
        conditionButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        loadingWidget.initListener(this);
        leftTitleText.setOnClickListener(this);
        downDetailButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
    }

    /**
     * Must run after initViews because it sets titleText from the TASK_NAME extra.
     */
    @Override
    public void initParams() {
        super.initParams();
        isFinished = getIntent().getBooleanExtra("ISFINISHED", false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            publishTask = (PublisTask) bundle.getSerializable("data");
            if (publishTask != null) {
                AlarmDao alarmDao = AlarmDao.newDBAlarm(this);
                AlarmBean alarmBean = alarmDao.get(publishTask.appId);
                if (alarmBean != null) {
                    // With a stored record, the timer is enabled when the passed activeTimes has
                    // caught up with the stored count or the record still has time. Example:
                    // passed 1, stored 2 and no time left gives false. With no record at all it is
                    // enabled.
                    if (publishTask.activeTimes >= alarmBean.getActiveTimes() || alarmBean.haveTime()) {
                        timerEnabled = true;
                    } else {
                        timerEnabled = false;
                    }
                } else {
                    timerEnabled = true;
                }
            }
        }
        // Shows the name passed in the intent, cut off at the end, until the detail reply sets the
        // full title.
        if (getIntent().getStringExtra("TASK_NAME") != null) {
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setText(getIntent().getStringExtra("TASK_NAME"));
        }
        trialTimer = new UsageTimer(this);

    }

    @Override
    public void initViews() {
        super.initViews();
        goldLayout = (LinearLayout) findViewById(R.id.lil_gold);
        titleText = (TextView) findViewById(R.id.def_title_center_txt);
        introButton = (TextView) findViewById(R.id.tv_product_introduction);
        introImage = (TextView) findViewById(R.id.tv_product_introduction_img);
        conditionButton = (TextView) findViewById(R.id.tv_task_condition);
        conditionImage = (TextView) findViewById(R.id.tv_task_condition_img);
        contentText = (TextView) findViewById(R.id.txt_content);
        gallery = (Gallery) findViewById(R.id.Gallery);
        loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_vidget);
        nameText = (TextView) findViewById(R.id.name);
        goldNumText = (TextView) findViewById(R.id.gold_num);
        downloadCountText = (TextView) findViewById(R.id.totaldownload);
        systemText = (TextView) findViewById(R.id.system);
        uploadDateText = (TextView) findViewById(R.id.upload_date);
        apkSizeText = (TextView) findViewById(R.id.apk_size);
        versionText = (TextView) findViewById(R.id.version);
        sourceText = (TextView) findViewById(R.id.source_name);
        ratingBar = (RatingBar) findViewById(R.id.task_score);
        smallIcon = (ImageView) findViewById(R.id.small_icon);
        ratingText = (TextView) findViewById(R.id.prose);
        costText = (TextView) findViewById(R.id.free);
        shareLayout = (LinearLayout) findViewById(R.id.share_go);
        installText = (TextView) findViewById(R.id.apk_install);
        galleryLayout = (LinearLayout) findViewById(R.id.gallery_img);
        leftTitleText = (TextView) findViewById(R.id.def_title_left_txt);
        leftTitleText.setVisibility(View.VISIBLE);
        leftTitleText.setText(getString(R.string.return_));
        leftTitleText.setBackgroundResource(R.drawable.top_left_button_click_selector);
        // Kept as a plain View because only its click is needed; the text and progress bar are
        // looked up separately.
        downDetailButton = (LinearLayout) findViewById(R.id.down_detail_btn);
        downDetailText = (TextView) findViewById(R.id.down_detail_tv);
        downProgressBar = (ProgressBar) findViewById(R.id.down_detail_pb);
        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_layout:
                loadTaskDetail();
                break;
            case R.id.down_detail_btn:// 下载按钮点击事件
                // 登录
                if (AppGlobals.isLogin()) {
                    if (!CommonUtils.isSDCardEnable()) {
                        Toast.makeText(TaskDetail.this, getString(R.string.down_no_sd), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Nothing happens until the detail reply has built a request.
                    if (downRequest == null) break;
                    // When the installed version is newer than the request's version, an "already
                    // installed" toast shows and no download starts.
                    if (PackageUtils.compareVersion(PackageUtils.getVersion(TaskDetail.this, downRequest.PACKAGE_NAME), downRequest.mVersion) > 0) {
                        Toast.makeText(TaskDetail.this, getString(R.string.down_installed), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Off Wi-Fi, unless AppGlobals.IS_NET is set or the file is already
                    // downloaded, a dialog offers network settings or continuing; otherwise the
                    // click goes straight to handleDownClick.
                    if (!NetworkUtils.isWifi() && !AppGlobals.IS_NET && !isDownloaded) {
                        // 弹出不在wifi提醒
                        new AlertDialog.Builder(this).setTitle(
                                                        getString(R.string.alert_spe_net)).setMessage(
                                                        getString(R.string.advice_net)).setPositiveButton(
                                                        getString(R.string.set_up),
                                                        new NetworkEnableListener(TaskDetail.this))
                                        .setNegativeButton(
                                                        getString(R.string.continues),
                                                        new RetryClickListener(TaskDetail.this)).show();
                    } else {
                        handleDownClick(downRequest);
                    }
                    // 未登录
                } else {
                    LoginPromptDialog dialog = new LoginPromptDialog(TaskDetail.this, R.style.MyDialog);
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // A dim amount of 0.7 darkens the page behind the dialog; FLAG_DIM_BEHIND
                    // below is what applies it.
                    lp.dimAmount = 0.7f;// 设置背景暗度
                    dialogWindow.setAttributes(lp);
                    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.show();
                }
                break;
            // The two tabs swap which marker is visible and which text fills contentText; carriage
            // returns are stripped so Windows line breaks do not show as blank lines.
            case R.id.tv_task_condition:
                introImage.setVisibility(View.VISIBLE);
                conditionImage.setVisibility(View.INVISIBLE);
                contentText.setText(completeDescription.replace("\r", ""));
                break;
            case R.id.tv_product_introduction:
                conditionImage.setVisibility(View.VISIBLE);
                introImage.setVisibility(View.INVISIBLE);
                contentText.setText(description.replace("\r", ""));
                break;
            case R.id.share_go:
                // The share text joins a fixed message, the user's invite code and the user's
                // share path; guests get the login prompt instead.
                if (AppGlobals.isLogin()) {
                    String shareText = getText(R.string.share_text01).toString();
                    StringBuilder sb = new StringBuilder();
                    sb.append(shareText).append("您的邀请码是：").append(AppGlobals.user.invite_code).append("，【小黄鸭】安卓手机APP下载地址").append(
                                    AppGlobals.user.share_path);
                    ShareDialog dialog = new ShareDialog(TaskDetail.this, R.style.MyDialog, sb.toString());
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.dimAmount = 0.7f;// 设置背景暗度
                    dialogWindow.setAttributes(lp);
                    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.show();
                } else {
                    LoginPromptDialog dialog = new LoginPromptDialog(TaskDetail.this, R.style.MyDialog);
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.dimAmount = 0.7f;// 设置背景暗度
                    dialogWindow.setAttributes(lp);
                    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.show();
                }
                break;
            case R.id.def_title_left_txt:
                TaskDetail.this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before listeners attach and before initParams sets the title; the
        // detail request waits for the first onResume.
        setContentView(R.layout.ui_downloadpage);
        initViews();
        initListeners();
        initParams();
    }

    /**
     * Back finishes the activity directly and returns false instead of passing the key on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听回退键
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters from DownManager so download progress is not pushed to a paused page;
        // onResume registers again.
        DownManager.getInstance().initDownCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail is requested on the first resume only.
        if (!hasLoggedIn) {
            hasLoggedIn = true;
            loadTaskDetail();
        }
        if (firstResume) {
            firstResume = false;
        } else {
            // A later resume means returning from the trial app: the measured time must reach the
            // condition's period, e.g. a period of 60 needs at least 60000 ms, or a "trial time
            // not reached" toast appears.
            if (isTrialActive()) {
                stayTime = trialTimer.stopTimer();
                TaskCondition taskCondition = publishTask.list.get(publishTask.activeTimes);
                if (stayTime < taskCondition.period * 1000L) {
                    Toast.makeText(this, "没有达到体验时间!", Toast.LENGTH_LONG).show();
                } else {
                    // The activation is stored before the usage report; the report's reply then
                    // adds or removes one from the stored count.
                    if (timerEnabled) {
                        AlarmBean alarmBean = new AlarmBean();
                        alarmBean.setActiveTimes(publishTask.activeTimes);
                        alarmBean.setData(publishTask);
                        alarmBean.setId(publishTask.appId);
                        AlarmDao alarmDao = AlarmDao.newDBAlarm(this);
                        alarmDao.update(alarmBean);
                        reportAppUsage(publishTask.appId, stayTime + "");
                    }
                }
            }
        }
        // Registers again and redraws the button so any progress made while paused is shown.
        DownManager.getInstance().initDownCallback(this);
        refreshDownButton(downRequest, downDetailText);
    }

    /**
     * Only the detail request shows the loading widget; the usage report runs without it.
     */
    @Override
    public void preExecute(String url, List<NameValuePair> params, String tag) {
        if ("http://app.example:8080/bridge/android/taskDetail.shtml".equals(url)) {
            loadingWidget.startLoading();
        }
    }

    /**
     * 参数：ImageView是图片的显示位置 载入小图片
     */
    public void setImages(ImageView imageView) {
        StringBuilder url = new StringBuilder("http://download.example:8083/upload");
        url.append(iconUrl);
        Bitmap bitmap = ImageCache.getImage(url.toString());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.no_img_task_71_71);
            ImageLoader.getInstance().loadBitmap(url.toString(), new TaskDetailImageCallback(this, imageView));
        }
    }

}
