/*
 * Lists exchange rules in a grid; each cell shows a rule's gold cost and amount as coloured HTML
 * text next to a checkbox. Each rule is an Integer array read as {id, gold cost, amount}.
 * Selection state lives in selectedRuleId, selectedGoldCost, selectedCoins and the checkBoxes
 * list, and ExchangeRuleCheckListener updates all of them on each click. Callers read the result
 * through getExchangeRuleData or overwrite it with setExchangeRuleData.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fensavo.octopus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品兑换的适配器
 */
public class ExchangeRuleAdapter extends BaseAdapter {
	// 已选择规则的id，所需金币，兑换数量
	int selectedRuleId = 0, selectedGoldCost = 0, selectedCoins = 0;
	// 所有的商品规则
	List<Integer[]> rules;
	// 点击过的复选框
	List<CheckBox> checkBoxes = null;

	/**
	 * Must be a Tab3Activity, since the check listener casts it to read goldCount.
	 */
	Context context;
	private LayoutInflater inflater;

	public ExchangeRuleAdapter(Context context, List<Integer[]> rules,
			Integer goldCount) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.rules = rules;
		checkBoxes = new ArrayList<CheckBox>();
	}

	/**
	 * Returns the live list, not a copy, so callers share the boxes the listener iterates over.
	 */
	public List<CheckBox> getChBoxLists() {
		return checkBoxes;
	}

	@Override
	public int getCount() {
		return rules.size();
	}

	// 取已经选择的商品兑换规则
	public Integer[] getExchangeRuleData() {
		// Builds a fresh array on each call, in the order id, gold cost, amount. All three are 0
		// until a rule is picked or set.
		return new Integer[] { selectedRuleId, selectedGoldCost, selectedCoins };
	}

	@Override
	public Object getItem(int position) {
		return rules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ExchangeRuleHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item, null);
			holder = new ExchangeRuleHolder();

			holder.tv_exchange_qq_coin_rule_1 = (TextView) convertView
					.findViewById(R.id.tv_exchange_qq_coin_rule_1);
			holder.chk_check_selected_1 = (CheckBox) convertView
					.findViewById(R.id.chk_check_selected_1);

			convertView.setTag(holder);
		} else {
			holder = (ExchangeRuleHolder) convertView.getTag();
		}

		// Element 1 is shown as the gold cost and element 2 after the currency sign, so {5, 100,
		// 10} renders as 100=￥10.
		holder.tv_exchange_qq_coin_rule_1
				.setText(Html
						.fromHtml("<font color=\"#de8944\">"
								+ rules.get(position)[1]
								+ "</font><font color=\"#969696\">=</font><font color=\"#de8944\">￥<font></font>"
								+ rules.get(position)[2] + "</font>"));

		// A new listener is bound on every getView call, so a recycled checkbox acts on the rule
		// now at this position.
		holder.chk_check_selected_1.setOnClickListener(new ExchangeRuleCheckListener(
				this, position, holder));

		return convertView;
	}

	// 设置已经选择的商品兑换规则
	public void setExchangeRuleData(Integer id, Integer gold, Integer coins) {
		// The arguments unbox into int fields, so a null argument throws NullPointerException.
		this.selectedRuleId = id;
		this.selectedGoldCost = gold;
		this.selectedCoins = coins;
	}

	static class ExchangeRuleHolder {
		public TextView tv_exchange_qq_coin_rule_1;
		public CheckBox chk_check_selected_1;

		private ExchangeRuleHolder() {}
	}
}
