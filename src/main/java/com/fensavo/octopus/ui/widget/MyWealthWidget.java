/*
 * Shows the user's wealth summary on the Tab3 screen: counts, a wealth breakdown, three adjacent
 * user levels with an upgrade progress bar, and the level icon. loadingData posts a user task
 * detail request. preExecute then paints any cached response at once or starts the loading
 * spinner. dataCallback passes only that endpoint's responses to handleDataResult, which renders
 * them through showTaskDetail and caches the raw JSON under USER_TASK_DETAIL. The level rows come
 * from the shared AppGlobals.mConstInfo level table, and the current gold is also written to the
 * hosting Tab3Activity, so the context must be that activity.
 */
package com.fensavo.octopus.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.UserTaskDetail;
import com.fensavo.octopus.net.cache.ByteConverter;
import com.fensavo.octopus.net.cache.DataCacheManager;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.net.cache2.ImageLoader;
import com.fensavo.octopus.ui.activity.RuleDescriptionActivity;
import com.fensavo.octopus.ui.activity.Tab3Activity;
import com.fensavo.octopus.util.ConstInfoLoader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 显示Tab3页面中“我的财富”区域
 */
public class MyWealthWidget extends LinearLayout implements View.OnClickListener,
        DataRequestManager.DataCallback {
    /**
     * Used for inflating, starting activities and formatting strings, and cast to Tab3Activity
     * when showing data or handling success.
     */
    private Context mContext;
    private LinearLayout recordLayout;
    private TextView totalGoldText;
    private TextView slaveCountText;
    private TextView totalRankingText;
    private TextView currentGoldText;
    private TextView currentYadanCountText;
    private TextView personalWealthText;
    private TextView slaveContributionText;
    private TextView gameWealthText;
    private TextView userNameText;
    private TextView upgradeMsgText;
    private TextView userGrade1Text;
    private TextView userGrade2Text;
    private TextView userGrade3Text;
    private TextView userGrade1GoldText;
    private TextView userGrade2GoldText;
    private TextView userGrade3GoldText;
    /**
     * Package-private, unlike the other views, so classes in this package can reach it.
     */
    ImageView userIcon;
    private ProgressBar upgradeProgress;
    private ImageView personalWealthIcon;
    private ImageView slaveContributionIcon;
    private ImageView gameWealthIcon;
    private LinearLayout gradeDetailsButton;

    private LayoutInflater layoutInflater;
    /**
     * Shows loading, retry or nothing over the record area. It is driven by preExecute and
     * handleDataResult depending on whether a cached response exists.
     */
    private CommonLoadingWidget loadingWidget;
    private LinearLayout retryLayout;

    /**
     * XML constructor. The layout is inflated into this view before initViews, and initViews runs
     * before bindClickListeners, because binding uses the fields that the lookup sets.
     */
    public MyWealthWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        layoutInflater.inflate(R.layout.ui_my_record_space,
                this);
        initViews();
        bindClickListeners();
    }

    /**
     * Code constructor with the same order: inflate, then look up the views, then bind the
     * listeners.
     */
    public MyWealthWidget(Context context) {
        super(context);
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        layoutInflater.inflate(R.layout.ui_my_record_space,
                this);
        initViews();
        bindClickListeners();
    }

    /**
     * Looks up every child view in the inflated layout. It must run after inflation, otherwise
     * findViewById returns null and later calls throw.
     */
    private void initViews() {
        recordLayout = (LinearLayout) findViewById(R.id.linear_my_record);
        totalGoldText = (TextView) findViewById(R.id.tv_total_gold_count);
        slaveCountText = (TextView) findViewById(R.id.tv_slave_count);
        totalRankingText = (TextView) findViewById(R.id.tv_total_ranking);
        currentGoldText = (TextView) findViewById(R.id.tv_current_gold_count);
        currentYadanCountText = (TextView) findViewById(R.id.tv_current_yadan_count);
        personalWealthText = (TextView) findViewById(R.id.tv_personal_wealth);
        slaveContributionText = (TextView) findViewById(R.id.tv_salve_contribution);
        gameWealthText = (TextView) findViewById(R.id.tv_game_wealth);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        upgradeMsgText = (TextView) findViewById(R.id.tv_upgrade_msg);
        userGrade1Text = (TextView) findViewById(R.id.tv_user_grade_1);
        userGrade2Text = (TextView) findViewById(R.id.tv_user_grade_2);
        userGrade3Text = (TextView) findViewById(R.id.tv_user_grade_3);
        userIcon = (ImageView) findViewById(R.id.iv_user_icon_img);
        upgradeProgress = (ProgressBar) findViewById(R.id.progress_user_upgrade);
        personalWealthIcon = (ImageView) findViewById(R.id.iv_personal_wealth);
        slaveContributionIcon = (ImageView) findViewById(R.id.iv_slave_contribution);
        gameWealthIcon = (ImageView) findViewById(R.id.iv_game_wealth);
        userGrade1GoldText = (TextView) findViewById(R.id.tv_user_grade_gold_1);
        userGrade2GoldText = (TextView) findViewById(R.id.tv_user_grade_gold_2);
        userGrade3GoldText = (TextView) findViewById(R.id.tv_user_grade_gold_3);
        gradeDetailsButton = (LinearLayout) findViewById(R.id.btn_gradedetails);
        loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_widget);
        // This widget is registered as the loading widget's listener, and the header part of that
        // widget is hidden for this area.
        loadingWidget.initListener(this);
        loadingWidget.headerView.setVisibility(View.GONE);
        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
    }

    /**
     * Routes the wealth icons, grade details button, retry area and egg count to onClick.
     */
    private void bindClickListeners() {
        personalWealthIcon.setOnClickListener(this);
        slaveContributionIcon.setOnClickListener(this);
        gameWealthIcon.setOnClickListener(this);
        gradeDetailsButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        currentYadanCountText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // The three wealth icons share rule page TYPE 1. Grade details opens TYPE 3, the egg count
        // opens TYPE 4, and the retry area reloads the data.
        switch (v.getId()) {
        case R.id.iv_personal_wealth:
        case R.id.iv_slave_contribution:
        case R.id.iv_game_wealth:
            intent = new Intent(mContext, RuleDescriptionActivity.class);
            intent.putExtra("TYPE", 1);
            mContext.startActivity(intent);
            break;
        case R.id.btn_gradedetails:
            intent = new Intent(mContext, RuleDescriptionActivity.class);
            intent.putExtra("TYPE", 3);
            mContext.startActivity(intent);
            break;
        case R.id.retry_layout:
            loadingData();
            break;
        case R.id.tv_current_yadan_count:
            intent = new Intent(mContext, RuleDescriptionActivity.class);
            intent.putExtra("TYPE", 4);
            mContext.startActivity(intent);
            break;
        default:
            break;
        }

    }

    /**
     * True only for a non-null, non-empty string. "".equals(null) is false, so null reaches the
     * second check and yields false.
     */
    private boolean isNotEmpty(String msg) {
        return !("".equals(msg)) && msg != null;
    }

    /**
     * Parses the task detail JSON and fills the views. Each text is set only when its field is
     * present, so a missing field keeps whatever an earlier render, such as the cached one,
     * showed. Parse and number errors propagate to the callers, which catch them.
     */
    private void showTaskDetail(String info) {
        // 解析用户任务详情JSON
        UserTaskDetail mUserTaskDetail = JSON.parseObject(info,
                UserTaskDetail.class);

        // 累计金币
        if (isNotEmpty(mUserTaskDetail.total_gold)) {
            // The total shown is task_gold plus fans_gold rather than total_gold, which only gates
            // this step. For example, task "120" and fans "80" display "200". Both must be numeric
            // here.
            int task_gold = Integer.parseInt(mUserTaskDetail.task_gold);
            int fans_gold = Integer.parseInt(mUserTaskDetail.fans_gold);
            totalGoldText.setText(task_gold + fans_gold + "");
        }
        // 徒弟数量
        if (isNotEmpty(mUserTaskDetail.slave_num)) {
            slaveCountText.setText(mUserTaskDetail.slave_num);
        }
        // 总排名
        if (isNotEmpty(mUserTaskDetail.ranking)) {
            totalRankingText.setText(mUserTaskDetail.ranking);
        }
        // 当前金币
        if (isNotEmpty(mUserTaskDetail.current_gold)) {
            // The current gold is also parsed to an int on the host activity, so a non-numeric
            // value throws after the text has already been set.
            currentGoldText.setText(mUserTaskDetail.current_gold);
            ((Tab3Activity) mContext).goldCount = Integer
                    .parseInt(mUserTaskDetail.current_gold);
        }
        // 鸭蛋数
        if (isNotEmpty(mUserTaskDetail.eggNum)) {
            currentYadanCountText.setText(mUserTaskDetail.eggNum);
        }
        // 个人财富
        if (isNotEmpty(mUserTaskDetail.task_gold)) {
            personalWealthText.setText(mUserTaskDetail.task_gold);
        }
        // 师徒贡献
        if (isNotEmpty(mUserTaskDetail.fans_gold)) {
            slaveContributionText.setText(mUserTaskDetail.fans_gold);
        }
        // 游戏财富
        if (isNotEmpty(mUserTaskDetail.game_gold)) {
            gameWealthText.setText(mUserTaskDetail.game_gold);
        }
        // 用户昵称
        if (isNotEmpty(AppGlobals.user.nick_name)) {
            userNameText.setText(AppGlobals.user.nick_name);
        }

        // The level rows and upgrade message are left unchanged when the shared level table or its
        // list is still null, for example before ConstInfoLoader has filled it.
        if (AppGlobals.mConstInfo != null
                && AppGlobals.mConstInfo.userLevel != null)
            for (int i = 0; i < AppGlobals.mConstInfo.userLevel.size(); i++) {
                // Finds the user's level by exact name match against each entry. The index i of
                // the match decides which three consecutive levels are shown.
                if (mUserTaskDetail.level_name
                        .equals(AppGlobals.mConstInfo.userLevel.get(i).levelName)) {
                    // With more than three levels, the three rows form a window around i that
                    // never runs past either end of the list.
                    if (AppGlobals.mConstInfo.userLevel.size() > 3) {
                        // This test holds only for i == size-2, the next-to-last level. For
                        // example, with 5 levels and i=3, rows show levels 2,3,4 and the bar's
                        // maximum is level 4's gold.
                        if (i >= (AppGlobals.mConstInfo.userLevel.size() - 2)
                                && i != (AppGlobals.mConstInfo.userLevel.size() - 1)) {
                            userGrade1Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i - 1).levelName);
                            userGrade2Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i).levelName);
                            userGrade3Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i + 1).levelName);

                            userGrade1GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i - 1).levelGold));
                            userGrade2GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i).levelGold));
                            userGrade3GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i + 1).levelGold));
                            // The bar maximum is the gold of the level after the user's, parsed as
                            // an int.
                            upgradeProgress
                                    .setMax(Integer
                                            .parseInt(AppGlobals.mConstInfo.userLevel
                                                    .get(i + 1).levelGold));
                            // Progress is task_gold plus fans_gold, set only when both are
                            // non-empty; otherwise the bar keeps its previous progress.
                            if (mUserTaskDetail.task_gold != null
                                    && mUserTaskDetail.task_gold.length() != 0) {
                                if (mUserTaskDetail.fans_gold != null
                                        && mUserTaskDetail.fans_gold.length() != 0) {
                                    upgradeProgress
                                            .setProgress(Integer
                                                    .parseInt(mUserTaskDetail.task_gold)
                                                    + Integer
                                                            .parseInt(mUserTaskDetail.fans_gold));
                                }
                            }

                        } else if (i < AppGlobals.mConstInfo.userLevel.size() - 2) {
                            // Levels below the next-to-last one show i, i+1 and i+2. For example,
                            // with 5 levels and i=1, rows show levels 1,2,3 and the bar maximum is
                            // level 3's gold.
                            userGrade1Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i).levelName);
                            userGrade2Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i + 1).levelName);
                            userGrade3Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i + 2).levelName);

                            userGrade1GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i).levelGold));
                            userGrade2GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i + 1).levelGold));
                            userGrade3GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i + 2).levelGold));
                            upgradeProgress
                                    .setMax(Integer
                                            .parseInt(AppGlobals.mConstInfo.userLevel
                                                    .get(i + 2).levelGold));
                            if (mUserTaskDetail.task_gold != null
                                    && mUserTaskDetail.task_gold.length() != 0) {
                                if (mUserTaskDetail.fans_gold != null
                                        && mUserTaskDetail.fans_gold.length() != 0) {
                                    upgradeProgress
                                            .setProgress(Integer
                                                    .parseInt(mUserTaskDetail.task_gold)
                                                    + Integer
                                                            .parseInt(mUserTaskDetail.fans_gold));
                                }
                            }
                        } else if (i == AppGlobals.mConstInfo.userLevel.size() - 1) {
                            // At the top level the window is the last three levels, and the bar
                            // maximum is the user's own level gold.
                            userGrade1Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i - 2).levelName);
                            userGrade2Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i - 1).levelName);
                            userGrade3Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i).levelName);

                            userGrade1GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i - 2).levelGold));
                            userGrade2GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i - 1).levelGold));
                            userGrade3GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i).levelGold));
                            upgradeProgress
                                    .setMax(Integer
                                            .parseInt(AppGlobals.mConstInfo.userLevel
                                                    .get(i).levelGold));
                            if (mUserTaskDetail.task_gold != null
                                    && mUserTaskDetail.task_gold.length() != 0) {
                                if (mUserTaskDetail.fans_gold != null
                                        && mUserTaskDetail.fans_gold.length() != 0) {
                                    upgradeProgress
                                            .setProgress(Integer
                                                    .parseInt(mUserTaskDetail.task_gold)
                                                    + Integer
                                                            .parseInt(mUserTaskDetail.fans_gold));
                                }
                            }
                        }
                    } else {
                        // With three or fewer levels no window is needed. Index 2 is the third
                        // level, so all three rows are filled from indexes 0 to 2.
                        if (i == 2) {
                            userGrade1Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i - 2).levelName);
                            userGrade2Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i - 1).levelName);
                            userGrade3Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i).levelName);

                            userGrade1GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i - 2).levelGold));
                            userGrade2GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i - 1).levelGold));
                            userGrade3GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i).levelGold));
                            upgradeProgress
                                    .setMax(Integer
                                            .parseInt(AppGlobals.mConstInfo.userLevel
                                                    .get(i).levelGold));
                            if (mUserTaskDetail.task_gold != null
                                    && mUserTaskDetail.task_gold.length() != 0) {
                                if (mUserTaskDetail.fans_gold != null
                                        && mUserTaskDetail.fans_gold.length() != 0) {
                                    upgradeProgress
                                            .setProgress(Integer
                                                    .parseInt(mUserTaskDetail.task_gold)
                                                    + Integer
                                                            .parseInt(mUserTaskDetail.fans_gold));
                                }
                            }
                        } else if (i == 1) {
                            // For the second level only the first two rows are set; the third row
                            // keeps its previous text.
                            userGrade1Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i - 1).levelName);
                            userGrade2Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i).levelName);

                            userGrade1GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i - 1).levelGold));
                            userGrade2GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i).levelGold));
                            upgradeProgress
                                    .setMax(Integer
                                            .parseInt(AppGlobals.mConstInfo.userLevel
                                                    .get(i).levelGold));
                            if (mUserTaskDetail.task_gold != null
                                    && mUserTaskDetail.task_gold.length() != 0) {
                                if (mUserTaskDetail.fans_gold != null
                                        && mUserTaskDetail.fans_gold.length() != 0) {
                                    upgradeProgress
                                            .setProgress(Integer
                                                    .parseInt(mUserTaskDetail.task_gold)
                                                    + Integer
                                                            .parseInt(mUserTaskDetail.fans_gold));
                                }
                            }
                        } else {
                            // Here i is 0, so only the first row is filled, and the bar maximum is
                            // that level's own gold.
                            userGrade1Text
                                    .setText(AppGlobals.mConstInfo.userLevel
                                            .get(i).levelName);

                            userGrade1GoldText
                                    .setText(mContext.getString(
                                            R.string.user_grade_gold_text,
                                            AppGlobals.mConstInfo.userLevel
                                                    .get(i).levelGold));
                            upgradeProgress
                                    .setMax(Integer
                                            .parseInt(AppGlobals.mConstInfo.userLevel
                                                    .get(i).levelGold));
                            if (mUserTaskDetail.task_gold != null
                                    && mUserTaskDetail.task_gold.length() != 0) {
                                if (mUserTaskDetail.fans_gold != null
                                        && mUserTaskDetail.fans_gold.length() != 0) {
                                    upgradeProgress
                                            .setProgress(Integer
                                                    .parseInt(mUserTaskDetail.task_gold)
                                                    + Integer
                                                            .parseInt(mUserTaskDetail.fans_gold));
                                }
                            }
                        }
                    }

                    // The last level in the table gets a fixed message. Other levels get a message
                    // built from the gold still needed and the next level's name.
                    if (i == AppGlobals.mConstInfo.userLevel.size() - 1) {
                        upgradeMsgText
                                .setText("\u60a8\u5df2\u7ecf\u5904\u4e8e\u9876\u5cf0\u54af\uff0c\u4f11\u606f\u4f1a\u513f\u5427!");
                    } else {
                        // Gold still needed = next level gold minus (task_gold + fans_gold). For
                        // example, "500" minus (120 + 80) gives 300. Both gold fields must be
                        // numeric here, whether or not they were checked above.
                        int task_gold = (Integer
                                .parseInt(mUserTaskDetail.task_gold) + Integer
                                .parseInt(mUserTaskDetail.fans_gold));
                        int gradeGold = (Integer
                                .parseInt(AppGlobals.mConstInfo.userLevel
                                        .get(i + 1).levelGold) - task_gold);
                        upgradeMsgText
                                .setText("\u60a8\u8fd8\u5dee"
                                        + gradeGold
                                        + "\u70b9\u5347\u4e3a"
                                        + AppGlobals.mConstInfo.userLevel
                                                .get(i + 1).levelName
                                        + "\u54e6!\u518d\u63a5\u518d\u52b1\u5427!");
                    }
                }
            }
        // The level icon URL is a fixed upload prefix followed by the user's level_image path.
        String url = "http://download.service.example:8083/upload"
                + AppGlobals.user.level_image;

        // A cached bitmap is shown at once. Otherwise a placeholder is shown and ImageLoader is
        // asked for the image with a callback holding this widget.
        Bitmap b = ImageCache.getImage(url);
        if (b != null) {
            userIcon.setImageBitmap(b);
        } else {
            userIcon.setImageResource(R.drawable.no_img_task_92_92);

            ImageLoader.getInstance().loadBitmap(url,
                    new MyWealthImageCallback(this));
        }
    }

    /**
     * Runs before the request. With no cached response it shows the spinner. With a cache it shows
     * the record area and renders the cached JSON, decoded as UTF-8, so old data is visible while
     * the request runs. Render errors are printed and ignored.
     */
    @Override
    public void preExecute(String url, List<NameValuePair> params, String tag) {
        if (null == DataCacheManager.getData("USER_TASK_DETAIL")) {
            loadingWidget.startLoading();
        } else {
            if (DataCacheManager.getData("USER_TASK_DETAIL") != null
                    && !("".equals(DataCacheManager.getData("USER_TASK_DETAIL")))) {
                try {
                    recordLayout.setVisibility(VISIBLE);
                    byte[] data = DataCacheManager.getData("USER_TASK_DETAIL");
                    String info = new String(data, "UTF-8");
                    showTaskDetail(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only responses whose URL equals the task detail endpoint exactly are handled; any other URL
     * is ignored. The string must match the one used in loadingData.
     */
    @Override
    public void dataCallback(boolean success, int errorNo, String info,
            String url, List<NameValuePair> params, String tag) {
        String userTaskDetailUrl = "http://api.service.example:8080/serviceBridge/android/userTaskDetail.shtml";
        if (userTaskDetailUrl.equals(url)) {
            handleDataResult(success, errorNo, info, url, params, tag);
        }
    }

    /**
     * Branches on errorNo alone. Success renders and caches; failures show retry only when nothing
     * is cached, so a cached view stays visible after a failed refresh.
     */
    private void handleDataResult(boolean success, int errorNo, String info,
            String url, List<NameValuePair> params, String tag) {
        switch (errorNo) {
        // 数据加载成功
        case Constants.QEQUEST_SUCCEED:
            try {
                ((Tab3Activity) mContext).isChangeValue = false;
                recordLayout.setVisibility(VISIBLE);
                showTaskDetail(info);
                // The raw JSON is cached only after showTaskDetail has rendered it without
                // throwing, so a response that fails to parse is never stored. On Android getBytes
                // uses UTF-8 by default, matching preExecute's decoding.
                byte[] behaviorData = ByteConverter
                        .convertToBytes(new ByteArrayInputStream(info
                                .getBytes()));
                DataCacheManager.putData("USER_TASK_DETAIL", behaviorData);
                loadingWidget.closeLoading();
            } catch (Exception e) {
                // Any rendering or caching error hides the record area and shows retry, even when
                // an older cached response exists.
                recordLayout.setVisibility(GONE);
                loadingWidget.retryLoading();
            }
            break;
        // 数据加载失败，显示服务器返回的信息
        case Constants.QEQUEST_ERROR:
            try {
                // Retry appears only with no cached data. Any non-empty server message is shown as
                // a toast either way.
                if (DataCacheManager.getData("USER_TASK_DETAIL") == null) {
                    loadingWidget.retryLoading();
                }
                if (info != null && !"".equals(info))
                    Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                recordLayout.setVisibility(GONE);
                loadingWidget.retryLoading();
            }
            break;
        // 没有缓存时显示重试
        case Constants.QEQUEST_NO_NET:
        // No network and request exceptions act like a server error without the toast: cached
        // content stays, and retry appears only when there is none.
        case Constants.QEQUEST_EXCEPTION:
            try {
                if (DataCacheManager.getData("USER_TASK_DETAIL") == null) {
                    loadingWidget.retryLoading();
                }
            } catch (Exception e) {
                recordLayout.setVisibility(GONE);
                loadingWidget.retryLoading();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Public entry point for loading. It does nothing when no user is logged in.
     */
    public void loadingData() {
        if (AppGlobals.isLogin()) {
            // The record area is hidden until data is shown. preExecute reveals it right away when
            // a cache exists; otherwise it stays hidden until a successful response.
            recordLayout.setVisibility(GONE);
            // 请求常量信息
            if ((AppGlobals.mConstInfo != null && AppGlobals.mConstInfo.userLevel == null)
                    || (AppGlobals.mConstInfo == null)) {
                // The level table is requested when it is missing, because showTaskDetail needs it
                // for the level rows.
                ConstInfoLoader.getConstInfo();
            }

            // The request carries only the user's id and token.
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", AppGlobals.user.id));
            params.add(new BasicNameValuePair("token", AppGlobals.user.token));
            DataRequestManager.getInstance().loadData(
                    this,
                    "http://api.service.example:8080/serviceBridge/android/userTaskDetail.shtml",
                    params);
        }
    }

}
