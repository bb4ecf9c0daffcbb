/*
 * Builds the help menu list. Each UseHelpBean row shows its name and its normal icon on a default
 * row background, with the unchecked text color. The row's UseHelpTouchListener gets the holder,
 * bean and position, so it can switch to the pressed look and open the matching help page. It
 * reaches the context through this adapter.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.UseHelpBean;

import java.util.List;

/**
 * [Description] 使用帮助适配器
 *
 */
public class UseHelpAdapter extends BaseAdapter {

    // 上下文
    Context context = null;
    // view实现对象
    private LayoutInflater inflater = null;
    // 数据集合
    private List<UseHelpBean> items = null;

    /**
     * @param context 上下文
     * @param items 数据集合
     */
    public UseHelpAdapter(Context context, List<UseHelpBean> items) {
        // The item list is kept by reference, and the inflater is made once from the context.
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every bind resets the background, icon and text color to the unpressed state, because the
     * touch listener changes them and a recycled row may still carry the pressed look. A new
     * listener is then set with this row's holder, bean and position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 获取当前要显示的数据
        UseHelpBean bean = items.get(position);
        // 定义ListView需要显示的数据
        UseHelpHolder holder;
        // 第一次出现该ListView
        if (convertView == null) {
            // A new row inflates the layout and stores its icon, text and container in a holder
            // tag; a recycled row reuses them.
            convertView = inflater.inflate(R.layout.ui_use_help_item, null);
            holder = new UseHelpHolder();
            // 获取该Item布局中的图标
            holder.icon = (ImageView) convertView.findViewById(R.id.useimg);
            // 获取该Item布局中的文字
            holder.text = (TextView) convertView.findViewById(R.id.usetext);
            // 获取该Item布局中的整个布局
            holder.layout = (LinearLayout) convertView.findViewById(R.id.list_item);
            // 为ListView控件设置标签
            convertView.setTag(holder);
        } else {
            // holder已存在，则从ListView中取出
            holder = (UseHelpHolder) convertView.getTag();
        }

        // 显示文字
        holder.text.setText(bean.useName);
        // 默认图标背景
        holder.layout.setBackgroundResource(R.drawable.bg_1_1_07);
        // 显示图标
        holder.icon.setBackgroundResource(bean.useDrawId);
        // 文字颜色
        holder.text.setTextColor(context.getResources().getColor(R.color.text_item_unchecked));

        // Listview监听
        convertView.setOnTouchListener(new UseHelpTouchListener(this, holder, bean, position));

        return convertView;
    }

    /**
     * [Description] 保存控件
     *
     */
    static final class UseHelpHolder {
        // ListView中项对应的图标
        ImageView icon;
        // ListView中项对应的文字
        TextView text;
        // ListView中项对应的整个布局
        LinearLayout layout;
    }
}
