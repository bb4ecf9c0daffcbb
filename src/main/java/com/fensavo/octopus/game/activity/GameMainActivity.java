/*
 * Shows the game section's home page. It has a list of index entries fetched from the server, plus
 * two buttons that open the rock-paper-scissors and guess-number screens. onCreate wires the
 * views, then initParams sends the request and binds MainIndexAdapter over the shared list field,
 * then the listeners are attached. DataRequestManager reports back through preExecute, which shows
 * the loading widget, and through dataCallback, which passes responses for the index URL to
 * handleLoadResult. That method either refills the list in place and notifies the adapter, or puts
 * the loading widget into its retry state; the retry layout sends the same request again.
 */
package com.fensavo.octopus.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.game.adapter.MainIndexAdapter;
import com.fensavo.octopus.game.bean.MainIndex;
import com.fensavo.octopus.net.bean.User;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.net.cache.DataRequestManager.DataCallback;
import com.fensavo.octopus.ui.activity.BaseActivity;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 游戏栏目主页
 */
public class GameMainActivity extends BaseActivity implements OnClickListener, DataCallback {
    private CommonLoadingWidget loadingWidget;
    private ListView mainList = null;
    private MainIndexAdapter adapter = null;
    private LinearLayout loadMoreView;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private LinearLayout loadMoreLayout;
    /**
     * Backing list shared with MainIndexAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    private List<MainIndex> list = new ArrayList<>();
    private TextView titleText;
    private ImageButton rockScissorsButton;// 猜拳
    private ImageButton guessNumButton;// 猜数字
    private LinearLayout retryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_main);
        initViews();
        initParams();
        initListeners();
    }

    @Override
    public void initViews() {
        loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_vidget);
        // Footer row for the list; its inner load_more layout stays hidden until showNoData reuses
        // it for the empty-state message.
        loadMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.load_more, null);
        loadMoreLayout = (LinearLayout) loadMoreView.findViewById(R.id.load_more);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_text);
        rockScissorsButton = (ImageButton) findViewById(R.id.ibt_rockScissors);
        guessNumButton = (ImageButton) findViewById(R.id.ibt_guessNum);
        mainList = (ListView) findViewById(R.id.main_list);
        titleText = (TextView) findViewById(R.id.def_title_center_txt);
        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
    }

    @Override
    public void initParams() {
        titleText.setText(getText(R.string.game_game));
        loadingData();
        adapter = new MainIndexAdapter(this, list);
        loadMoreLayout.setVisibility(View.GONE);
        // The footer is added before setAdapter, which platform versions before KitKat require for
        // addFooterView.
        mainList.addFooterView(loadMoreView);
        mainList.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        rockScissorsButton.setOnClickListener(this);
        guessNumButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        loadingWidget.initListener(this);
    }

    public void loadingData() {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        // A request is sent only when a user is logged in; otherwise nothing is fetched and the
        // loading widget is never started.
        if (AppGlobals.isLogin()) {
            // userName falls back to a fixed literal when User.userAccount is null; the token
            // comes from the logged-in user held in AppGlobals.
            values.add(new BasicNameValuePair("userName", User.userAccount == null ? "12345678" : User.userAccount));
            values.add(new BasicNameValuePair("token", AppGlobals.user.token));
            // The result arrives asynchronously in dataCallback, which matches on this same URL
            // string.
            DataRequestManager.getInstance().loadData(this, "http://api.example:8080/gameServer/bridge/index.shtml", values);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click but only the two navigation cases use it; the retry case
        // just sends the index request again.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.retry_layout:
                loadingData();
                break;
            case R.id.ibt_rockScissors:
                intent.setClass(this, RockScissorsActivity.class);
                startActivity(intent);
                break;
            case R.id.ibt_guessNum:
                intent.setClass(this, GuessNumActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Called by DataRequestManager before a request goes out, so the loading state shows for every
     * fetch, including retries.
     */
    @Override
    public void preExecute(String url, List<NameValuePair> values, String jsonData) {
        loadingWidget.startLoading();
    }

    @Override
    public void dataCallback(boolean sessionFlag, int what, String result, String url,
                             List<NameValuePair> values, String extend) {
        // Only responses whose url equals the index URL exactly are handled; any other url is
        // ignored.
        if ("http://api.example:8080/gameServer/bridge/index.shtml".equals(url)) {
            handleLoadResult(sessionFlag, what, result, url, values, extend);
        }
    }

    private void handleLoadResult(boolean sessionFlag, int what, String result, String url,
                                  List<NameValuePair> values, String extend) {
        try {
            // A what value other than the four listed falls through and leaves the UI unchanged.
            switch (what) {
                case Constants.QEQUEST_NO_NET:
                case Constants.QEQUEST_EXCEPTION:
                // All three failure codes put the loading widget into its retry state and leave
                // the current list untouched.
                case Constants.QEQUEST_ERROR: {  //请求失败
                    loadingWidget.retryLoading();
                    return;
                }
                case Constants.QEQUEST_SUCCEED: {  //加载数据
                    removeProgressDialog();
                    // fastjson parses the result as a JSON array of MainIndex; a malformed string
                    // throws and lands in the catch, which shows the retry state.
                    List<MainIndex> gclist = JSON.parseArray(result, MainIndex.class);
                    // The old entries are cleared even when the new array is null or empty, so
                    // that case shows an empty list plus the no-data footer.
                    list.clear();
                    if (gclist != null && gclist.size() != 0) {
                        list.addAll(gclist);
                    } else {
                        showNoData();
                    }
                    // The adapter must be notified after the shared list changes, or the ListView
                    // keeps rendering stale rows.
                    adapter.notifyDataSetChanged();
                    loadingWidget.closeLoading();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingWidget.retryLoading();
        }
    }

    /**
     * Reuses the list footer as an empty-state message: shows the load_more layout hidden in
     * initParams, hides its spinner and sets the no-data text.
     */
    private void showNoData() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText(getText(R.string.buttom_load_more_nodata));
    }

}
