/*
 * Click listener for one hobby in the available-hobby pages: if the hobby's id is not yet
 * selected, it marks the view as chosen, appends the hobby to the editing activity's labels list
 * and refreshes its top grid. Clicking an already selected hobby does nothing.
 */
package com.fensavo.octopus.ui.adapter;

import android.view.View;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.GetConstInfo.HobbiesList;
import com.fensavo.octopus.ui.activity.EditLabelActivity;

/**
 * 获取选中的爱好点击事件监听器
 */
class HobbyClickListener implements View.OnClickListener{
	/**
	 * 爱好在列表中的位置
	 */
	private final int position;
	/**
	 * The clicked hobby, used only for its id in the selection check; the label actually added is
	 * taken from the adapter's list at position.
	 */
	private final HobbiesList hobby;
	final HobbyLabelAdapter adapter;
	
	/**
	 * 初始化声明的爱好
	 * @param adapter
	 * @param hobby
	 * @param position
	 */
	HobbyClickListener(HobbyLabelAdapter adapter,
			HobbiesList hobby, int position) {
		this.adapter = adapter;
		this.hobby = hobby;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The adapter's context must be an EditLabelActivity, because the label list and the
		// top-grid refresh are reached through that cast.
		if(!adapter.isLabelSelected(hobby.id)){
			v.setBackgroundResource(R.drawable.edit_label_click_no_arc);
			((EditLabelActivity) adapter.context).labels
				.add(adapter.hobbies.get(position));
			((EditLabelActivity) adapter.context).updateTopAdapter();
		}
	}
}
