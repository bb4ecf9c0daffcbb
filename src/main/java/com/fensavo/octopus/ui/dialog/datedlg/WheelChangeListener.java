package com.fensavo.octopus.ui.dialog.datedlg;

/**
 * 滚轮当前项改变的监听
 */
public interface WheelChangeListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
