/*
 * Shows a paged, pull-to-refreshable list of LotteryInfoBean records, fetched 20 rows per page
 * through DataRequestManager. The constructor inflates the layout, binds views and listeners, then
 * starts the first request. The manager reports back through preExecute and dataCallback, and
 * dataCallback passes matching responses to handleResponse. Two flags decide how each response is
 * handled: isFirstLoad uses the full-screen loading widget, isRefresh reloads page 1, and with
 * neither set the next page is appended after a scroll to the bottom. isLoading blocks a second
 * refresh or page request until a response arrives, and currentPage and totalPage decide whether
 * scrolling may ask for more.
 */
package com.fensavo.octopus.game.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.game.adapter.LotteryInfoAdapter;
import com.fensavo.octopus.game.bean.LotteryInfoBean;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.ui.widget.refresh.PullRefreshEvents;
import com.fensavo.octopus.ui.widget.refresh.PullToRefreshListView;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LotteryInforWidget extends LinearLayout implements View.OnClickListener,AbsListView.OnScrollListener, DataRequestManager.DataCallback, PullRefreshEvents.OnRefreshListener {
    private static final String TAG = LotteryInforWidget.class.getName();

    private Context context;
    private LayoutInflater inflater;

    private CommonLoadingWidget loadingWidget;



    LotteryInfoAdapter adapter;

    private ListView listView;

    private LinearLayout footerView;
    private LinearLayout retryLayout;
    private LinearLayout loadMoreLayout;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    /**
     * Set by onScroll when the last row, counting the footer, is on screen; onScrollStateChanged
     * reads it to decide whether to request the next page.
     */
    private boolean isLastItemVisible;

    /**
     * True until the first successful response. While it is true, progress and errors go to the
     * full-screen loading widget instead of the footer or a toast.
     */
    private boolean isFirstLoad = true;
    /**
     * Set only by onRefresh and onScrollStateChanged before they send a request, and cleared at
     * the start of handleResponse, so only one of those requests runs at a time. The first load in
     * initParams does not set it.
     */
    private boolean isLoading = false;

    /**
     * Backs the adapter: responses fill this list in place, then notifyDataSetChanged redraws the
     * rows.
     */
    List<LotteryInfoBean> dataList = new ArrayList<LotteryInfoBean>();
    /**
     * Page number sent as cuPage by the next scroll load. It becomes 2 once page 1 arrives and
     * grows by one for each non-empty page. totalPage starts at 3 and is replaced by the totalPage
     * of the first record in each non-empty response.
     */
    int currentPage =1;
    int totalPage =3;

    /**
     * Shortest time in milliseconds a pull-to-refresh stays open; lastRefreshTime holds
     * SystemClock.elapsedRealtime() taken when the current refresh started.
     */
    private final long minRefreshInterval = 3000;
    private long lastRefreshTime = 0;
    PullToRefreshListView pullToRefreshListView;

    /**
     * True for a pull-down reload, which always requests page 1; a scroll load sets it back to
     * false.
     */
    private boolean isRefresh = false;

    public LotteryInforWidget(Context context) {
        this(context, null);
    }

    public LotteryInforWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.game_lottery_info, this);

        initViews();
        initListeners();
        initParams();
    }


    final void hideLoadMore() {
        loadMoreLayout.setVisibility(View.GONE);
    }



    /**
     * 通知回调结果,是否更新列表,还是其它
     * 
     * @param status
     */
    private void handleResponse(boolean success, int status, String result,
                                String url, List<NameValuePair> param, String type) {
        // isLoading is cleared first, so both the success path and the error path allow the next
        // refresh or page request.
        try {
            isLoading = false;
            switch (status) {
                case Constants.QEQUEST_NO_NET:
                case Constants.QEQUEST_EXCEPTION:
                case Constants.QEQUEST_ERROR:
                    // A failed first load lets the full-screen widget offer a retry. A failed page
                    // load shows an error toast, and a failed refresh only closes the pull
                    // indicator.
                    if(isFirstLoad){
                        loadingWidget.retryLoading();
                    }else{
                        if(!isRefresh)
                            showLoadError();
                        else{
                            // If the refresh started less than minRefreshInterval ago,
                            // LotteryRefreshTask is posted on the main handler for the rest of
                            // that interval. For example, a failure 1000 ms after the pull posts
                            // it with a 2000 ms delay.
                            long currentTime = SystemClock.elapsedRealtime();
                            if((currentTime-lastRefreshTime)<minRefreshInterval){
                                AppGlobals.mMainHandler.postDelayed(new LotteryRefreshTask(this), minRefreshInterval - (currentTime-lastRefreshTime));
                            }else{
                                pullToRefreshListView.onRefreshComplete();
                            }
                        }

                    }
                    break;
                case Constants.QEQUEST_SUCCEED:
                    if (isFirstLoad) {//首次加载数据



                        isFirstLoad = false;
                        // The pull-to-refresh listener is attached only after the first successful
                        // load, so a pull cannot overlap the initial request.
                        pullToRefreshListView.setOnRefreshListener(this);

                        //解析数据
                        List<LotteryInfoBean> list = JSON.parseArray(result, LotteryInfoBean.class);

                        //设置数据适配器
                        dataList.clear();
                        // A null or empty parse shows the footer's no-data text and leaves
                        // currentPage unchanged.
                        if(list==null||list.size()==0){
                            showNoData();
                        }else{
                            dataList.addAll(list);
                            totalPage = list.get(0).totalPage;
                            // Page 1 is now on screen, so the next scroll load asks for page 2.
                            currentPage=1;
                            currentPage++;
                            hideLoadMore();
                        }
                        adapter.notifyDataSetChanged();
                        loadingWidget.closeLoading();

                    }else if(isRefresh){
                        long currentTime = SystemClock.elapsedRealtime();
                        // A refresh result that arrives early is not applied now. The raw result
                        // goes to LotteryLoadTask, posted for the rest of the 3000 ms window; a
                        // response 500 ms after the pull is posted with a 2500 ms delay.
                        if((currentTime-lastRefreshTime)<minRefreshInterval){
                            AppGlobals.mMainHandler.postDelayed(new LotteryLoadTask(this,result), minRefreshInterval-(currentTime-lastRefreshTime));
                        }else{
                            // A refresh replaces the list instead of appending to it, and it
                            // resets paging the same way the first load does.
                            pullToRefreshListView.onRefreshComplete();
                            List<LotteryInfoBean> list = JSON.parseArray(result, LotteryInfoBean.class);

                            //设置数据适配器
                            dataList.clear();
                            if(list==null||list.size()==0){
                                showNoData();
                            }else{
                                dataList.addAll(list);
                                totalPage = list.get(0).totalPage;
                                currentPage=1;
                                currentPage++;
                                hideLoadMore();
                            }
                            adapter.notifyDataSetChanged();

                        }
                    } else{
                        // A page load from scrolling appends the new records to the existing list.
                        List<LotteryInfoBean> list = JSON.parseArray(result,LotteryInfoBean.class);
                        Logger.d(TAG, "解析数据" + list);
                        // An empty page does not advance currentPage, so the next scroll to the
                        // bottom requests the same page again.
                        if(list==null||list.size()==0){
                            showNoData();
                        }else{
                            dataList.addAll(list);
                            totalPage = list.get(0).totalPage;
                            currentPage++;
                            hideLoadMore();
                        }
                        adapter.notifyDataSetChanged();
                    }

                    loadingWidget.closeLoading();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();

            // A parse or view error falls back the same way as a failed request, except that a
            // refresh gets no feedback on this path.
            if(isFirstLoad){
                loadingWidget.retryLoading();
            }else{
                if(!isRefresh)
                    showLoadError();
            }
        }
    }

    /**
     * 没有数据的时候设置
     * 
     */
    final void showNoData() {
        // The footer stays visible with its spinner hidden and shows the no-data text.
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText(getContext().getText(R.string.buttom_load_more_nodata));
    }

    /**
     * 显示加载中
     * 
     */
    private void showLoading() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(getContext().getString(
                R.string.buttom_loading_data));
    }

    /**
     * 显示加载出错
     * 
     */
    private void showLoadError() {
        // Hides the footer row and reports the failure as a short toast instead.
        loadMoreLayout.setVisibility(View.GONE);
        Toast.makeText(getContext(),
                getContext().getString(R.string.buttom_load_more_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void preExecute(String url, List<NameValuePair> param, String type) {
        // Only first loads and page loads show an indicator here; a refresh shows nothing extra
        // from this method.
        if(isFirstLoad){
            loadingWidget.startLoading();
        }else{
            if(!isRefresh)
                showLoading();
        }

    }
    @Override
    public void dataCallback(boolean success, int status, String result,
                             String url, List<NameValuePair> param, String type) {
        // Only responses whose url matches this widget's request endpoint are handled; all others
        // are ignored.
        if("http://app.example:8080/appGame/bridge/guessNumber_gameHistory.shtml".equals(url)){
            Logger.d(TAG,"数据"+result);
            handleResponse(success, status, result, url, param, type);
        }
    }

    public void initListeners() {
        loadingWidget.initListener(this);
        listView.setOnScrollListener(this);
        retryLayout.setOnClickListener(this);
    }

    public void initParams() {
        isFirstLoad = true;
        // The request is sent before the adapter and footer are attached; its response is handled
        // later through dataCallback.
        loadingData();

        adapter = new LotteryInfoAdapter(getContext(),dataList);


        // The footer is added before setAdapter, which older Android versions require for a footer
        // to show.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);



    }

    public void initViews() {
        loadingWidget  = (CommonLoadingWidget) findViewById(R.id.common_loading_vidget);

        footerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.load_more);
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.load_more_progress);
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more_text);
        retryLayout = (LinearLayout)findViewById(R.id.retry_layout);


        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView  = pullToRefreshListView.getRefreshableView();
    }

    /**
     * 加载数据
     */
    public void loadingData() {
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        // Logged-in users send their stored login name and unknown users send "-1". Both cases
        // send the current token and ask for 20 rows.
        if(AppGlobals.isLogin()){
            //userName,row,cuPage,token
            paramsList.add(new BasicNameValuePair("userName", ConfigPreferences
                    .getInstance().getString("LOGIN_NAME", "")));
            paramsList.add(new BasicNameValuePair("token", AppGlobals.user.token));
            paramsList.add(new BasicNameValuePair("row", String.valueOf(20)));
        }else{
            paramsList.add(new BasicNameValuePair("userName", "-1"));
            paramsList.add(new BasicNameValuePair("token", AppGlobals.user.token));
            paramsList.add(new BasicNameValuePair("row", String.valueOf(20)));//获取20条数据

        }
        // A refresh always asks for page 1; every other load asks for currentPage.
        if(isRefresh){
            paramsList.add(new BasicNameValuePair("cuPage", String.valueOf(1)));
        }else{
            paramsList.add(new BasicNameValuePair("cuPage", String.valueOf(currentPage)));
        }

        DataRequestManager.getInstance().loadData(this, "http://app.example:8080/appGame/bridge/guessNumber_gameHistory.shtml", paramsList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            // Retry clears the shown records and requests currentPage again, not page 1.
            case R.id.retry_layout:
                dataList.clear();
                adapter.notifyDataSetChanged();
                loadingData();
                break;
        }

    }

    @Override
    public void onRefresh() {
        // A pull while another request is in flight is ignored.
        if(!isLoading){
            isLoading = true;
            isRefresh = true;
            lastRefreshTime = SystemClock.elapsedRealtime();
            loadingData();
        }
    }

    /**
     * totalItemCount includes the footer. For example, first visible item 10 plus 10 visible items
     * reaches 20 of 20, so the flag becomes true.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 判断是否滚动到底部
        isLastItemVisible = (firstVisibleItem + visibleItemCount >= totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // More pages remain while currentPage <= totalPage. With totalPage 3, scrolling loads
        // pages 2 and 3; currentPage then becomes 4 and no further requests are made.
        boolean isMore = (currentPage <= totalPage) ? true : false;
        // Runs on every scroll-state change while the bottom is visible; the isLoading check keeps
        // it to one page request at a time.
        if (isLastItemVisible && isMore && !isLoading) {
            isLoading = true;
            isRefresh = false;
            loadingData();
        }
    }
}
