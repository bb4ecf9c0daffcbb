/*
 * Shows one exchange record per list row: date, gift type, price and gold amount. getView inflates
 * a row only when no recycled view is given, caching its TextViews in a holder kept as the view
 * tag. It then writes the record's fields into those views with display units appended.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.RecordBean;

import java.util.List;

public class ExchangeRecordAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<RecordBean> records;
	private Context context;

	public ExchangeRecordAdapter(Context context, List<RecordBean> records) {
		this.context = context;
		this.records = records;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View recordView, ViewGroup viewGroup) {
		final RecordBean record = records.get(position);
		ExchangeRecordHolder holder;
		// Recycled rows reuse the holder from getTag instead of searching the view tree again.
		if (recordView == null) {
			recordView = inflater.inflate(R.layout.ui_exchange_record_item, null);
			holder = new ExchangeRecordHolder();
			holder.dateView = (TextView) recordView.findViewById(R.id.record_date);
			holder.typeView = (TextView) recordView.findViewById(R.id.record_type);
			holder.limitView = (TextView) recordView.findViewById(R.id.record_limit);
			holder.goldNumberView = (TextView) recordView
					.findViewById(R.id.record_goldnumber);

			recordView.setTag(holder);
		} else {
			holder = (ExchangeRecordHolder) recordView.getTag();
		}

		// A null, empty or whitespace-only date shows "无". Any other date is shown as the raw,
		// untrimmed string.
		holder.dateView
				.setText(record.exchange_date == null || record.exchange_date.trim().length() == 0 ? "无"
						: record.exchange_date);

		// Gift types "1" to "4" each map to a fixed label, and any other value falls back to "无".
		// gift_type must be non-null, since equals is called on it.
		String type = record.gift_type;
		holder.typeView.setText((type.equals("1") ? "Q币" : type.equals("2") ? "话费"
				: type.equals("3") ? "银行" : type.equals("4") ? "支付宝" : "无"));

		// Price and gold get the units "元" and "枚" appended, so a price of 10 shows as "10元".
		holder.limitView.setText(record.gift_price + "元");
		holder.goldNumberView.setText(record.gift_gold + "枚");
		return recordView;
	}

	/**
	 * Holds one row's four TextViews and is attached as the row's tag.
	 */
	private final class ExchangeRecordHolder {
		TextView dateView;
		TextView typeView;
		TextView goldNumberView;
		TextView limitView;
	}

}
