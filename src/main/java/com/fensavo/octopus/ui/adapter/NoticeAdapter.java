/*
 * Lists system notices in a ListView. Each row is one TextView built from the notice's userName,
 * with a number in front and a fixed suspension message after it. Rows are recycled through a
 * holder kept in the view tag, and ids are the positions.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.SystemNotice;

import java.util.List;

/**
 * [Description] 用listview显示通知栏封号信息
 *
 */
public class NoticeAdapter extends BaseAdapter implements ListAdapter {

    // 上下文引用
    private Context context = null;
    // 封号信息
    private List<SystemNotice> notices = null;
    // view实现对象
    private LayoutInflater inflater = null;

    /**
     * @param context 上下文
     * @param notices 封号信息
     */
    public NoticeAdapter(Context context, List<SystemNotice> notices) {
        this.context = context;
        this.notices = notices;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeHolder holder = null;
        if (convertView == null) {
            // Holder pattern: the TextView is found once per inflated row and reused when the row
            // is recycled.
            holder = new NoticeHolder();
            convertView = inflater.inflate(R.layout.adapter_notice, null);
            holder.text = (TextView) convertView.findViewById(R.id.tv_black_name);
            convertView.setTag(holder);
        } else {
            holder = (NoticeHolder) convertView.getTag();
        }
        // 文字内容
        holder.text.setText((position + 1) + ".用户:" +notices.get(position).userName + "\n因涉嫌违规操作，被系统停封！");
        return convertView;
    }

    /**
     * [Description] 封号信息控件保存类
     *
     */
    private static class NoticeHolder {
        // 用户名
        private TextView text;
    }
}
