package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.GetConstInfo.HobbiesList;

import java.util.List;

/**
 * 个人资料中的爱好标签显示用adapter，只读
 */
public class HobbyAdapter extends BaseAdapter {

    // 爱好标签
    private List<HobbiesList> hobbies = null;
    private LayoutInflater inflater = null;

    public HobbyAdapter(Context context, List<HobbiesList> hobbies) {
        inflater = LayoutInflater.from(context);
        this.hobbies = hobbies;
    }

    @Override
    public int getCount() {
        return hobbies.size();
    }

    @Override
    public Object getItem(int position) {
        return hobbies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 与编辑页顶层标签同样的单元格，但不带触摸监听
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_edit_label_show_gridview_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_label_text)).setText(hobbies.get(position).name);
        return convertView;
    }
}
