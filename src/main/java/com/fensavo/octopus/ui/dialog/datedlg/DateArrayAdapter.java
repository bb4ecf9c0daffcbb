package com.fensavo.octopus.ui.dialog.datedlg;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 字符串数组的滚轮适配器，current项突出显示
 */
public class DateArrayAdapter extends AbstractDateAdapter {
	private Context context;
	private String[] items;
	private int current;

	public DateArrayAdapter(Context context, String[] items, int current) {
		this.context = context;
		this.items = items;
		this.current = current;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView text = new TextView(context);
		text.setText(items[index]);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		text.setTextColor(index == current ? 0xFF0000F0 : 0xFF101010);
		return text;
	}
}
