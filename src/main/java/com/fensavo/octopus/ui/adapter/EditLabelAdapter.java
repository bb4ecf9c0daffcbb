/*
 * Shows the chosen hobby labels in a grid, one TextView per GetConstInfo.HobbiesList entry, with
 * its name, a fixed background and a fixed text color. The label list is a static field, so the
 * list passed to the last constructor is the one every instance and LabelTouchListener read; that
 * listener removes entries from it on release. Each bind attaches a LabelTouchListener that holds
 * the cell's position.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.GetConstInfo;

import java.util.List;

/**
 * [Description] 编辑标签的显示用adapter
 *
 */
public class EditLabelAdapter extends BaseAdapter {

    // 上下文对象
    Context context = null;
    // 标签数据
    static List<GetConstInfo.HobbiesList> labels = null;
    // view实现对象
    private LayoutInflater inflater = null;

    /**
     * @param context 上下文
     * @param labels 标签数据
     */
    public EditLabelAdapter(Context context, List<GetConstInfo.HobbiesList> labels) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Assigning the static field replaces the list for all instances, including ones built
        // earlier.
        EditLabelAdapter.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditLabelHolder editLabelHolder = null;
        // 第一次出现
        if (convertView == null) {
            editLabelHolder = new EditLabelHolder();
            // 实例化显示页面
            convertView = inflater.inflate(R.layout.adapter_edit_label_show_gridview_item, null);
            editLabelHolder.tv_label_text = (TextView) convertView.findViewById(R.id.tv_label_text);
            convertView.setTag(editLabelHolder);
        } else {
            editLabelHolder = (EditLabelHolder) convertView.getTag();
        }
        // Colors are reset on every bind because LabelTouchListener changes the background while a
        // cell is touched, and a recycled cell may still carry that color.
        editLabelHolder.tv_label_text.setBackgroundColor(0xff98dbff);
        // A label whose name is null makes this call throw.
        editLabelHolder.tv_label_text.setText(labels.get(position).name.toString());
        editLabelHolder.tv_label_text.setTextColor(0xff0272ae);

        // 设置标签监听器
        editLabelHolder.tv_label_text.setOnTouchListener(new LabelTouchListener(this, position));
        return convertView;
    }

    /**
     * [Description] 标签控件保存类
     *
     */
    private final class EditLabelHolder {
        // 标签文字显示
        public TextView tv_label_text;
    }

}
