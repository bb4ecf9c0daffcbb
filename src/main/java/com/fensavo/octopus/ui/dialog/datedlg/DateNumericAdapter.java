package com.fensavo.octopus.ui.dialog.datedlg;

import android.content.Context;

/**
 * 数字的滚轮适配器：minValue到maxValue，按format显示
 */
public class DateNumericAdapter extends DateArrayAdapter {

	public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String format) {
		super(context, labels(minValue, maxValue, format), current);
	}

	private static String[] labels(int minValue, int maxValue, String format) {
		String[] labels = new String[maxValue - minValue + 1];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = String.format(format, minValue + i);
		}
		return labels;
	}
}
