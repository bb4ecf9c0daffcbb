package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fensavo.octopus.ui.widget.ExchangeMoneyWidget;

/**
 * 缴款方式列表适配器：单选对话框中的每一项，点击由ItemSelectListener处理
 */
public class PayTypeAdapter extends BaseAdapter {

    // 当前选中项，-1表示未选
    public static int selectedItem = -1;
    // 选中的缴款方式文字
    String payTypeValue = null;
    // 是否选中了银行卡
    boolean chooseBankPayType = false;
    // 缴款方式名称
    String[] items;
    // 弹出窗口的根对象
    View view;
    // 显示缴款方式的文字
    TextView bankTypeView;
    // 缴款方式箭头
    TextView payTypeView;
    // 银行图标表格
    TableLayout table;
    // 支付宝输入区
    LinearLayout layout;
    ExchangeMoneyWidget widget;
    private LayoutInflater inflater;

    public PayTypeAdapter(Context context, ExchangeMoneyWidget widget, TableLayout table,
            TextView payTypeView, TextView bankTypeView, LinearLayout layout, String[] items) {
        inflater = LayoutInflater.from(context);
        this.widget = widget;
        this.table = table;
        this.payTypeView = payTypeView;
        this.bankTypeView = bankTypeView;
        this.layout = layout;
        this.items = items;
    }

    public String getPayTypeValue() {
        return payTypeValue;
    }

    public void setPayTypeValue(String payTypeValue) {
        this.payTypeValue = payTypeValue;
    }

    public boolean getChooseBankPayType() {
        return chooseBankPayType;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 单选行，勾选状态由对话框的列表按checkedItem设置
        CheckedTextView row = (CheckedTextView) inflater.inflate(
                android.R.layout.simple_list_item_single_choice, parent, false);
        row.setText(items[position]);
        row.setOnClickListener(new ItemSelectListener(this, position));
        return row;
    }
}
