/*
 * Shows the same kind of exchange-rule grid as ExchangeRuleAdapter, but each rule is a String
 * array read as {id, gold cost, amount}. getView renders elements 1 and 2 as coloured HTML and
 * binds an ExchangeStringRuleCheckListener to the row's checkbox. That listener parses the strings
 * and writes selectedRuleId and selectedGoldCost directly. selectedCoins is private and changes
 * only through setExchangeRuleData, so getExchangeRuleData reports the amount last set there, or
 * 0.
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
import com.fensavo.octopus.ui.widget.ExchangeProgressWidget;

import java.util.ArrayList;
import java.util.List;

public class ExchangeStringRuleAdapter extends BaseAdapter {
	// 已选择规则的id，所需金币，兑换数量
	int selectedRuleId = 0, selectedGoldCost = 0;
	private int selectedCoins = 0;
	// 所有的商品规则
	List<String[]> rules;
	// 点击过的复选框
	List<CheckBox> checkBoxes = null;

	/**
	 * Must be a Tab3Activity, since the check listener casts it to read goldCount.
	 */
	Context context;
	private LayoutInflater inflater;

	public ExchangeStringRuleAdapter(Context context, ExchangeProgressWidget widget,
			List<String[]> rules, Integer goldCount) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.rules = rules;
		checkBoxes = new ArrayList<CheckBox>();
	}

	/**
	 * Returns the shared list itself, so any change by a caller affects the listener's
	 * single-selection loop.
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
		// Builds a new array on each call, in the order id, gold cost, amount.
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
		ExchangeStringRuleHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item, null);
			holder = new ExchangeStringRuleHolder();

			holder.tv_exchange_qq_coin_rule_1 = (TextView) convertView
					.findViewById(R.id.tv_exchange_qq_coin_rule_1);
			holder.chk_check_selected_1 = (CheckBox) convertView
					.findViewById(R.id.chk_check_selected_1);

			convertView.setTag(holder);
		} else {
			holder = (ExchangeStringRuleHolder) convertView.getTag();
		}

		// Elements 1 and 2 go into the HTML as they are, so {"5","100","10"} shows as 100=10.
		holder.tv_exchange_qq_coin_rule_1
				.setText(Html
						.fromHtml("<font color=\"#de8944\">"
								+ rules.get(position)[1]
								+ "</font><font color=\"#969696\">=</font><font color=\"#de8944\"><font></font>"
								+ rules.get(position)[2] + "</font>"));

		// Rebinding on every call ties a recycled checkbox to the rule now at this position.
		holder.chk_check_selected_1
				.setOnClickListener(new ExchangeStringRuleCheckListener(this, position, holder));

		return convertView;
	}

	// 设置已经选择的商品兑换规则
	public void setExchangeRuleData(Integer id, Integer gold, Integer coins) {
		// A null argument throws NullPointerException when it is unboxed into the int fields.
		this.selectedRuleId = id;
		this.selectedGoldCost = gold;
		this.selectedCoins = coins;
	}

	static class ExchangeStringRuleHolder {
		public TextView tv_exchange_qq_coin_rule_1;
		public CheckBox chk_check_selected_1;

		private ExchangeStringRuleHolder() {}
	}
}
