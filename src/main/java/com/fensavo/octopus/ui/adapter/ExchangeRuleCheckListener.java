/*
 * Handles a click on one rule's checkbox in ExchangeRuleAdapter and writes the chosen rule into
 * the adapter's selection fields. It first unchecks every other tracked box, then records or
 * clears this rule depending on the box's new state. A selection whose gold cost exceeds the
 * activity's goldCount is undone, and a centred toast is shown.
 */
package com.fensavo.octopus.ui.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.fensavo.octopus.R;
import com.fensavo.octopus.ui.activity.Tab3Activity;

class ExchangeRuleCheckListener implements View.OnClickListener {

	final ExchangeRuleAdapter adapter;
	private final int position;
	private final ExchangeRuleAdapter.ExchangeRuleHolder holder;

	ExchangeRuleCheckListener(ExchangeRuleAdapter adapter, int position,
			ExchangeRuleAdapter.ExchangeRuleHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// 取此规则对应的id号
		int id = adapter.rules.get(position)[0];
		// 取此规则对应的金币
		int goldcost = adapter.rules.get(position)[1];
		// 取此规则对应的Q币数量
		int coins = adapter.rules.get(position)[2];

		// The clicked box is added on every click, so the list gathers every box clicked so far.
		adapter.checkBoxes.add((CheckBox) v);

		// Unchecking all other tracked boxes gives single selection among them.
		for (CheckBox chkBox : adapter.checkBoxes) {
			if (chkBox != v) {
				// 重置未选中的状态
				chkBox.setChecked(false);
			}
		}
		// 标识此规则是否被选中状态
		if (holder.chk_check_selected_1.isChecked()) {
			// 点击之后第一次选中此规则
			adapter.selectedCoins = coins;
			adapter.selectedGoldCost = goldcost;
			adapter.selectedRuleId = id;

			// 在此判断一下兑换所需积分和当前积分数,若选择的积分大于当前,则取消选择并弹出提示
			if (((Tab3Activity) adapter.context).goldCount - adapter.selectedGoldCost < 0) {
				// With goldCount 50 and a rule costing 80, 50 - 80 is negative. The box is removed
				// and unchecked, and the subtractions bring gold cost and amount back to 0.
				adapter.checkBoxes.remove((CheckBox) v);
				adapter.selectedCoins -= coins;
				adapter.selectedGoldCost -= goldcost;
				adapter.selectedRuleId = 0;
				holder.chk_check_selected_1.setChecked(false);

				Toast toast = Toast.makeText(adapter.context,
						adapter.context.getString(R.string.exchange_money_msg_2),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		} else {
			// 标识此规则之前已经选择又取消了选择状态
			adapter.selectedRuleId = 0;
			// When this rule's values are the current selection, subtracting them leaves 0.
			adapter.selectedCoins -= coins;
			adapter.selectedGoldCost -= goldcost;
			adapter.checkBoxes.remove((CheckBox) v);
		}
	}

}
