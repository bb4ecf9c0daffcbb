package com.fensavo.octopus.ui.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.fensavo.octopus.R;
import com.fensavo.octopus.ui.activity.Tab3Activity;

class ExchangeTextRuleCheckListener implements View.OnClickListener {

	final ExchangeTextRuleAdapter adapter;
	private final int position;
	private final ExchangeTextRuleAdapter.ExchangeTextRuleHolder holder;

	ExchangeTextRuleCheckListener(ExchangeTextRuleAdapter adapter,
			int position, ExchangeTextRuleAdapter.ExchangeTextRuleHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// 取此规则对应的id号
		int id = Integer.parseInt(adapter.rules.get(position)[0]);
		// 取此规则对应的金币
		int goldcost = Integer.parseInt(adapter.rules.get(position)[1]);

		// The clicked box is added on every click. The loop clears every other box so only one
		// stays checked.
		adapter.checkBoxes.add((CheckBox) v);

		for (CheckBox chkBox : adapter.checkBoxes) {
			if (chkBox != v) {
				// 重置未选中的状态
				chkBox.setChecked(false);
			}
		}

		// Unlike the other rule listeners, the balance is checked first. For an unaffordable rule,
		// either click direction unchecks the box, clears the selection (the loop above has
		// unchecked the box of any earlier rule) and shows the toast.
		if (((Tab3Activity) adapter.context).goldCount - goldcost < 0) {
			// 在此判断一下兑换所需积分和当前积分数,若选择的积分大于当前,则取消选择并弹出提示
			holder.chk_check_selected_1.setChecked(false);
			adapter.selectedRuleId = 0;
			adapter.selectedGoldCost = 0;

			Toast toast = Toast.makeText(adapter.context,
					adapter.context.getString(R.string.exchange_money_msg_2),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// 标识此规则是否被选中状态
			if (holder.chk_check_selected_1.isChecked()) {
				// 点击之后第一次选中此规则
				adapter.selectedRuleId = id;
				adapter.selectedGoldCost = goldcost;

			} else {
				// 标识此规则之前已经选择又取消了选择状态
				adapter.selectedRuleId = 0;
				// Subtracts this rule's cost from whatever is currently selected.
				adapter.selectedGoldCost -= goldcost;
			}
		}
	}

}
