/*
 * Lets the user trade gold for QQ coins and monthly memberships. A grid of fixed rules drives a
 * selection adapter, an EditText takes the QQ number, and a three-step progress strip follows the
 * input. Typing switches between steps 1 and 2, and the confirm button checks the selection, the
 * balance and the number length before it opens a confirm dialog. The request callbacks open and
 * close the activity's progress dialog. A failed or successful exchange clears the input and
 * selection back to the first step. The hosting Context must be a Tab3Activity, whose goldCount is
 * read and updated.
 */
package com.fensavo.octopus.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.cache.DataRequestManager.DataCallback;
import com.fensavo.octopus.ui.adapter.ExchangeTextRuleAdapter;
import com.fensavo.octopus.ui.activity.Tab3Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 金币兑换QQ，Q币的组件
 */
public class ExchangeQQCoinWidget extends LinearLayout implements TextWatcher,
		View.OnClickListener, DataCallback {
	private LayoutInflater inflater = null;
	private GridView gridView = null;
	EditText qqInput = null;
	private Button confirmButton = null;
	private Context context = null;
	private ExchangeProgressWidget progressWidget = null;
	private ExchangeTextRuleAdapter coinAdapter = null;
	/**
	 * Holds the last selection read from the adapter in onClick; index 1 is checked against the
	 * gold balance, and zeros at both index 1 and index 2 mean nothing is selected.
	 */
	Integer[] ruleValues = null;

	/**
	 * Field initialisers run after super(), so getResources() works here; exchange_qq_progress
	 * must hold at least three entries.
	 */
	private String[] progressTexts = {
			this.getResources().getStringArray(R.array.exchange_qq_progress)[0],
			this.getResources().getStringArray(R.array.exchange_qq_progress)[1],
			this.getResources().getStringArray(R.array.exchange_qq_progress)[2] };

	/**
	 * The layout must be inflated before initViews looks up its children, and setupAdapter needs
	 * the progressWidget that initViews finds.
	 */
	public ExchangeQQCoinWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ui_exchange_qq_coin_item, this);
		initViews();
		bindListeners();
		setupAdapter();
	}

	private void initViews() {
		qqInput = (EditText) findViewById(R.id.etext_qq_number);
		gridView = (GridView) findViewById(R.id.gridview);
		progressWidget = (ExchangeProgressWidget) findViewById(R.id.exchangeProgressWidget);
		confirmButton = (Button) findViewById(R.id.btn_confirm_qq_coin);
	}

	private void showToast(int resId) {
		Toast toast = Toast.makeText(context, context.getString(resId),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// 添加各种事件的监听器
	private void bindListeners() {
		confirmButton.setOnClickListener(this);
		qqInput.addTextChangedListener(this);
	}

	// 初始化各种Adapter 数据
	private void setupAdapter() {
		// The texts are passed as indexes 1, 0, 2, so the first step shows the array's second
		// entry and the second step shows its first.
		progressWidget.setProgressText(progressTexts[1], progressTexts[0],
				progressTexts[2]);
		// Throws ClassCastException during construction unless the Context is a Tab3Activity; the
		// adapter receives the progress widget and the current goldCount.
		coinAdapter = new ExchangeTextRuleAdapter(context, progressWidget,
				getExqqCoinRuleListData(), ((Tab3Activity) context).goldCount);
		gridView.setAdapter(coinAdapter);

	}

	/**
	 * 兑换确定框
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(
				context.getString(R.string.exchange_prompt_msg_1).toString())
				.setMessage(
						context.getString(R.string.exchange_prompt_msg_2)
								.toString())
				.setPositiveButton(
						context.getString(R.string.exchange_prompt_msg_3)
								.toString(),
						new ExchangeQQCoinConfirmListener(this))
				.setNegativeButton(
						context.getString(R.string.exchange_prompt_msg_4)
								.toString(),
						new ExchangeQQCoinCancelListener(this));
		builder.create().show();
	}

	/**
	 * 获取金币兑换QQ币的兑换规则数据
	 */
	private List<String[]> getExqqCoinRuleListData() {
		// Each row is a code, a numeric amount and a label in grid order; several rows share the
		// amount 1000, so the code and label tell them apart.
		List<String[]> coinRuleListData = new ArrayList<String[]>();
		coinRuleListData.add(new String[] { "1001", "100", "1Q币" });
		coinRuleListData.add(new String[] { "1002", "500", "5Q币" });
		coinRuleListData.add(new String[] { "1003", "1000", "10Q币" });
		coinRuleListData.add(new String[] { "1004", "1000", "会员1月" });
		coinRuleListData.add(new String[] { "1005", "1000", "红钻1月" });
		coinRuleListData.add(new String[] { "10011", "1000", "绿钻1月" });
		coinRuleListData.add(new String[] { "1009", "1000", "黄钻1月" });
		coinRuleListData.add(new String[] { "1008", "1000", "蓝钻1月" });
		coinRuleListData.add(new String[] { "1007", "1000", "交友1月" });
		coinRuleListData.add(new String[] { "10010", "1000", "粉钻1月" });
		coinRuleListData.add(new String[] { "10015", "2000", "黑钻1月" });
		return coinRuleListData;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void dataCallback(boolean isSuccess, int statusCode, String data,
			String url, List<NameValuePair> params, String tag) {
		// Each handled status removes the dialog opened in preExecute; any other status code
		// leaves the widget unchanged.
		switch (statusCode) {
		case Constants.QEQUEST_NO_NET:	// 网络错误
			((Tab3Activity) context).removeProgressDialog();
			showToast(R.string.net_error);
			break;
		case Constants.QEQUEST_EXCEPTION:	// 登录错误
			((Tab3Activity) context).removeProgressDialog();
			showToast(R.string.login_error);
			break;
		case Constants.QEQUEST_ERROR:	// 兑换失败
			((Tab3Activity) context).removeProgressDialog();
			// Any non-null message from the server is toasted as it is.
			if (data != null) {
				Toast.makeText(context, data, Toast.LENGTH_LONG).show();
			}
			// Returns to the first-step look, zeroes the adapter selection so onClick sees no
			// choice, and clears the input, which fires onTextChanged and sets step 1 again.
			progressWidget.updateProgressUI(4);
			coinAdapter.setExchangeRuleData(0, 0, 0);
			qqInput.setText(null);
			for (CheckBox bCheckBox : coinAdapter.getChBoxLists()) {
				bCheckBox.setChecked(false);
			}
			coinAdapter.notifyDataSetChanged();
			break;
		case Constants.QEQUEST_SUCCEED:	// 兑换成功
			((Tab3Activity) context).removeProgressDialog();
			((Tab3Activity) context).isChangeValue = true;
			if (data != null) {
				// The returned data is the new gold balance. It is kept as a string globally and
				// parsed into goldCount for the next balance check.
				AppGlobals.user.user_gold = data;
				((Tab3Activity) context).goldCount = Integer.parseInt(data);
			}
			progressWidget.updateProgressUI(4);
			// Here the input is cleared before the selection is zeroed; the end state is the same,
			// with step 1, no choice and all boxes unticked.
			qqInput.setText(null);
			coinAdapter.setExchangeRuleData(0, 0, 0);
			for (CheckBox bCheckBox : coinAdapter.getChBoxLists()) {
				bCheckBox.setChecked(false);
			}
			coinAdapter.notifyDataSetChanged();
			((Tab3Activity) context).showAlertDialog(context.getString(
					R.string.exchange_money_msg_9).toString(),
					new ExchangeQQCoinDismissListener(this),null);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_qq_coin:
			ruleValues = coinAdapter.getExchangeRuleData();
			String qqnumber = qqInput.getText().toString();
			// Both fields at zero match setExchangeRuleData(0,0,0). The checks run in order, and
			// only the first one that fails shows a toast.
			if (ruleValues[1] == 0 && ruleValues[2] == 0) {
				showToast(R.string.exchange_money_msg_1);
			} else if (((Tab3Activity) context).goldCount - ruleValues[1] < 0) {
				showToast(R.string.exchange_money_msg_2);
			} else if (qqnumber == null || "".equals(qqnumber)
					|| qqnumber.length() <=4 || qqnumber.length() >12) {
				showToast(R.string.qq_number);
			} else {
				// Step 3 is shown before the dialog opens; the confirm and cancel listeners both
				// receive this widget.
				progressWidget.updateProgressUI(3);
				showConfirmDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any text shows step 2; an empty field, including one cleared by setText(null) after a
		// request, shows step 1.
		if (qqInput.getText().toString().length() > 0) {
			progressWidget.updateProgressUI(2);
		} else {
			progressWidget.updateProgressUI(1);
		}
	}

	/**
	 * Runs before the request is sent; each handled branch of dataCallback removes the dialog
	 * opened here.
	 */
	@Override
	public void preExecute(String url, List<NameValuePair> params,
			String tag) {
		((Tab3Activity) context).showProgressDialog("提交中,请稍候...", false);

	}
}
