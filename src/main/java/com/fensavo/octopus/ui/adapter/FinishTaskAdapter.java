package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavo.octopus.net.bean.LatestFinishTask;

import java.util.List;

/**
 * 首页底部最新完成任务公告板，每行一条：昵称（无昵称时用户名）、完成任务数、兑换情况
 */
public class FinishTaskAdapter extends BaseAdapter {

    private Context context = null;
    // 与Tab1Activity共用的列表，刷新时由它清空重填
    private List<LatestFinishTask> tasks = null;

    public FinishTaskAdapter(Context context, List<LatestFinishTask> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            row.setSingleLine(true);
            row.setTextSize(14);
            row.setTextColor(0xff333333);
            row.setPadding(10, 4, 10, 4);
        }
        LatestFinishTask task = tasks.get(position);
        String name = task.NICK_NAME == null || task.NICK_NAME.equals("") ? task.USER_NAME : task.NICK_NAME;
        row.setText(name + " 完成了" + task.FINISHED_TASK_NUM + "个任务 " + task.EXCHANGE_DETAIL);
        return row;
    }
}
