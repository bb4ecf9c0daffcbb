/*
 * Inflates a form for exchanging gold coins for money, lists two fixed exchange rules in a grid,
 * and collects a pay type, a bank choice and account details. The confirm button runs a fixed
 * chain of checks, stops at the first failure with a toast, and otherwise opens a confirmation
 * dialog whose listeners get this widget. Request results come back through preExecute and
 * dataCallback; both error and success reset every input, the bank and rule selection and the
 * progress step, and success also stores the new gold balance. The host context must be a
 * Tab3Activity, since it is cast for goldCount, dialogs and progress.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.constant.ResourceIds;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.activity.Tab3Activity;
import com.fensavo.octopus.ui.adapter.ExchangeRuleAdapter;
import com.fensavo.octopus.ui.adapter.PayTypeAdapter;
import com.fensavo.octopus.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/**
 * One instance is the click listener for the bank images, the confirm button and the pay-type row,
 * the text watcher for the account and alipay inputs, and the request callback.
 */
public class ExchangeMoneyWidget extends LinearLayout implements TextWatcher,
		View.OnClickListener, DataRequestManager.DataCallback {
	private LayoutInflater inflater = null;
	private Context context = null;
	private ImageView selectedBankImage = null; // 选中的银行图标
	PayTypeAdapter payTypeAdapter = null;
	private ExchangeRuleAdapter ruleAdapter = null;
	private RelativeLayout payTypeBg = null;
	private TextView payTypeText = null;
	private TextView payTypeImg = null;
	private ExchangeProgressWidget progressWidget = null;
	EditText branchInput = null;
	EditText nameInput = null;
	EditText accountInput = null;
	EditText phoneInput = null;
	EditText alipayInput = null;
	private TableLayout bankImgTable = null;
	private LinearLayout alipayBg = null;
	private Button confirmButton = null;
	private GridView ruleGrid = null;
	/**
	 * Filled from the adapter on each confirm in the row layout of getExMoneyRuleListData: index 1
	 * is the gold needed and index 2 the amount, so both zero means no rule is chosen.
	 */
	Integer[] ruleData = null; // 兑换规则的数据
	/**
	 * Set from the tag of the clicked bank image, which holds the matching ResourceIds.bank_data
	 * entry; null blocks a bank-card submission.
	 */
	String selectedBankType = null; // 选择银行卡类型
	/**
	 * Parallel to ResourceIds.ImgIds: the view at index i has that id and carries bank_data[i] as
	 * its tag.
	 */
	private ImageView[] bankImgViews = new ImageView[ResourceIds.ImgIds.length];
	/**
	 * Field initializers run after the LinearLayout super constructor, so getResources is already
	 * usable here; the three labels feed the progress widget.
	 */
	private String[] progressTexts = {
			getResources().getStringArray(R.array.exchange_money_progress)[0],
			getResources().getStringArray(R.array.exchange_money_progress)[1],
			getResources().getStringArray(R.array.exchange_money_progress)[2] };
	/**
	 * Entries 1 and 2 of exchange_type are the selectable pay types, while entry 0 is the prompt
	 * text put back after a request finishes.
	 */
	private String[] payTypeNames = {
			getResources().getStringArray(R.array.exchange_type)[1],
			getResources().getStringArray(R.array.exchange_type)[2] };

	public ExchangeMoneyWidget(Context context, AttributeSet attrs) {
		// The order matters: views exist only after inflate, listeners need the views found by
		// initViews, and initData needs the progress widget and grid.
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ui_exchange_money_item, this);
		initViews();
		bindListeners();
		initData();

	}

	private void initViews() {
		progressWidget = (ExchangeProgressWidget) findViewById(R.id.exchangeProgressMoneyWidget);
		ruleGrid = (GridView) findViewById(R.id.gv_exchange_money_type);
		// Needs every id in ImgIds to be present in the inflated layout and bank_data to be at
		// least as long, or findViewById returns null and setTag throws.
		for (int i = 0; i < ResourceIds.ImgIds.length; i++) {
			bankImgViews[i] = (ImageView) findViewById(ResourceIds.ImgIds[i]);
			bankImgViews[i].setTag(ResourceIds.bank_data[i]);
		}
		bankImgTable = (TableLayout) findViewById(R.id.table_bank_img);
		payTypeBg = (RelativeLayout) findViewById(R.id.choose_pay_type_bg);
		payTypeText = (TextView) findViewById(R.id.choose_pay_type_text);
		payTypeImg = (TextView) findViewById(R.id.choose_pay_type_img);
		confirmButton = (Button) findViewById(R.id.btn_confirm_money);
		branchInput = (EditText) findViewById(R.id.dt_account_branch);
		phoneInput = (EditText) findViewById(R.id.dt_account_phone_number);
		nameInput = (EditText) findViewById(R.id.dt_account_name);
		accountInput = (EditText) findViewById(R.id.dt_account);
		alipayBg = (LinearLayout) findViewById(R.id.linear_alipay_bg);
		alipayInput = (EditText) findViewById(R.id.dt_alipay_account);

	}

	private void showToast(int resId) {
		Toast toast = Toast.makeText(context, context.getString(resId),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Uses find rather than matches, so a single ASCII or full-width punctuation mark anywhere in
	 * the name is enough to return true.
	 */
	private boolean hasSpecialChars(String string) {
		String regEx = "[`~!@#$%^&*()+\\-_=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(string);
		return m.find();
	}

	// 初始化数据
	private void initData() {
		// The rule adapter takes the activity's gold count at creation, and PayTypeAdapter takes
		// this widget plus the bank table, pay-type views and alipay row.
		progressWidget.setProgressText(progressTexts[0], progressTexts[1],
				progressTexts[2]);
		payTypeText.setText("请选择支付类型");
		ruleAdapter = new ExchangeRuleAdapter(context, getExMoneyRuleListData(),
				((Tab3Activity) context).goldCount);
		ruleGrid.setAdapter(ruleAdapter);
		payTypeAdapter = new PayTypeAdapter(context, this, bankImgTable,
				payTypeImg, payTypeText, alipayBg, payTypeNames);
	}

	private void bindListeners() {
		for (int i = 0; i < ResourceIds.ImgIds.length; i++) {
			bankImgViews[i].setOnClickListener(this);
		}
		confirmButton.setOnClickListener(this);
		accountInput.addTextChangedListener(this);
		alipayInput.addTextChangedListener(this);
		payTypeBg.setOnClickListener(this);
	}

	/**
	 * 显示兑换确认对话框
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.exchange_prompt_msg_1)
				.toString());
		builder.setMessage(context
				.getString(R.string.exchange_prompt_msg_2).toString());
		builder
				.setPositiveButton(context
						.getString(R.string.exchange_prompt_msg_3).toString(),
						new ExchangeMoneyConfirmListener(this))
				.setNegativeButton(
						context.getString(R.string.exchange_prompt_msg_4)
								.toString(),
						new ExchangeMoneyDismissListener(this));
		builder.create().show();
	}

	/**
	 * 显示支付类型选择对话框
	 */
	private void showPayTypeDialog() {
		// The checked row comes from the static PayTypeAdapter.selectedItem, which dataCallback
		// sets to -1 so that no row is checked after a request.
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("请选择支付类型")
				.setSingleChoiceItems(payTypeAdapter,
						PayTypeAdapter.selectedItem, null).show();
		alertDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 兑换规则数据
	 */
	private List<Integer[]> getExMoneyRuleListData() {
		// A rule is affordable when goldCount minus its gold is not negative: with 6000 gold the
		// first row passes (6000 - 5500 = 500) and the second fails (6000 - 11000 = -5000).
		List<Integer[]> rules = new ArrayList<Integer[]>();
		// 每项为：规则ID、所需金币、兑换金额
		rules.add(new Integer[] { 10031, 5500, 50 });
		rules.add(new Integer[] { 10032, 11000, 100 });
		return rules;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * 清除输入框
	 * 
	 * @param position
	 *            0 清除银行卡相关输入，1 清除支付宝账号
	 */
	public void clearData(int position) {
		// Case 0 resets the bank-card fields and the bank highlight, and case 1 only the alipay
		// field; the progress step goes back to 1 only when the account or alipay field held text.
		switch (position) {
		case 0:
			if (accountInput.getText().length() > 0) {
				nameInput.setText(null);
				accountInput.setText(null);
				progressWidget.updateProgressUI(1);
			}
			if (nameInput.getText().length() > 0) {
				accountInput.setText(null);
				nameInput.setText(null);
			}
			if (branchInput.getText().length() > 0) {
				branchInput.setText(null);
			}
			if (phoneInput.getText().length() > 0) {
				phoneInput.setText(null);
			}
			// 取消选中的银行
			if (selectedBankImage != null) {
				selectedBankImage.setBackgroundResource(R.drawable.img_32_03);
				selectedBankType = null;
			}
			break;
		case 1:
			if (alipayInput.getText().length() > 0) {
				alipayInput.setText(null);
				progressWidget.updateProgressUI(1);
			}
			break;

		}
	}

	@Override
	public void dataCallback(boolean isSuccess, int state, String result, String url,
			List<NameValuePair> params, String tag) {
		// Only the three failure states and success are handled; any other state is ignored.
		switch (state) {
		case Constants.QEQUEST_NO_NET:
			((Tab3Activity) context).removeProgressDialog();
			showToast(R.string.net_error);
			break;
		case Constants.QEQUEST_EXCEPTION:
			((Tab3Activity) context).removeProgressDialog();
			showToast(R.string.login_error);
			break;
		case Constants.QEQUEST_ERROR:
			((Tab3Activity) context).removeProgressDialog();
			// A non-empty error body is shown as-is in a long toast.
			if (result != null && !"".equals(result)) {
				Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			}
			// Only the account watcher is removed here, so later edits of the account no longer
			// move the progress step while alipay edits still do.
			accountInput.removeTextChangedListener(this);
			ruleAdapter.setExchangeRuleData(0, 0, 0);
			bankImgTable.setVisibility(View.GONE);
			alipayBg.setVisibility(View.GONE);
			// Static, so this reset also changes the checked row of any later pay-type dialog.
			PayTypeAdapter.selectedItem = -1;
			progressWidget.updateProgressUI(4);
			branchInput.setText(null);
			nameInput.setText(null);
			accountInput.setText(null);
			phoneInput.setText(null);
			payTypeText.setText(getResources().getStringArray(
					R.array.exchange_type)[0]);
			for (CheckBox checkBox : ruleAdapter.getChBoxLists()) {
				checkBox.setChecked(false);
			}
			// 提交后要取消所有的数据
			if (selectedBankImage != null) {
				selectedBankImage.setBackgroundResource(R.drawable.img_32_03);
			}
			if (selectedBankType != null) {
				selectedBankType = null;
			}
			if (!"".equals(alipayInput.getText().toString())
					|| "".equals(payTypeAdapter.getPayTypeValue())) {
				alipayInput.setText(null);
			}
			if (payTypeAdapter.getPayTypeValue() != null) {
				payTypeAdapter.setPayTypeValue(null);
			}
			ruleAdapter.notifyDataSetChanged();
			break;
		case Constants.QEQUEST_SUCCEED:
			((Tab3Activity) context).removeProgressDialog();
			((Tab3Activity) context).isChangeValue = true;
			// The response body is taken as the new gold balance: it is stored as a string for the
			// user and parsed to int for the activity's goldCount.
			if (result != null) {
				AppGlobals.user.user_gold = result;
				((Tab3Activity) context).goldCount = Integer.parseInt(result);
			}
			accountInput.removeTextChangedListener(this);
			bankImgTable.setVisibility(View.GONE);
			alipayBg.setVisibility(View.GONE);
			PayTypeAdapter.selectedItem = -1;
			ruleAdapter.setExchangeRuleData(0, 0, 0);
			progressWidget.updateProgressUI(4);
			branchInput.setText(null);
			nameInput.setText(null);
			accountInput.setText(null);
			phoneInput.setText(null);
			payTypeText.setText(getResources().getStringArray(
					R.array.exchange_type)[0]);
			for (CheckBox checkBox : ruleAdapter.getChBoxLists()) {
				checkBox.setChecked(false);
			}
			// 提交后要取消所有的数据
			if (selectedBankImage != null) {
				selectedBankImage.setBackgroundResource(R.drawable.img_32_03);
			}
			if (selectedBankType != null) {
				selectedBankType = null;
			}
			if (!"".equals(alipayInput.getText().toString())) {
				alipayInput.setText(null);
			}
			if (payTypeAdapter.getPayTypeValue() != null
					|| "".equals(payTypeAdapter.getPayTypeValue())) {
				payTypeAdapter.setPayTypeValue(null);
			}
			ruleAdapter.notifyDataSetChanged();
			((Tab3Activity) context).showAlertDialog(
					context.getString(R.string.exchange_money_msg_9).toString(),
					new ExchangeMoneyCloseListener(this), null);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exchange_bank_type_1:
		case R.id.iv_exchange_bank_type_2:
		case R.id.iv_exchange_bank_type_3:
		case R.id.iv_exchange_bank_type_4:
		case R.id.iv_exchange_bank_type_5:
		case R.id.iv_exchange_bank_type_6:
		case R.id.iv_exchange_bank_type_7:
		case R.id.iv_exchange_bank_type_8:
		case R.id.iv_exchange_bank_type_9:
		case R.id.iv_exchange_bank_type_10:
		case R.id.iv_exchange_bank_type_11:
		case R.id.iv_exchange_bank_type_12:
			// Clears the highlight of every other bank image and marks the clicked one, so at most
			// one bank is highlighted at a time.
			for (int i = 0; i < ResourceIds.ImgIds.length; i++) {
				if (bankImgViews[i] != v) {
					bankImgViews[i].setBackgroundResource(R.drawable.img_32_03);
				} else if (bankImgViews[i] == v) {
					selectedBankImage = (ImageView) v;
					v.setBackgroundResource(R.drawable.img_32_05);
					selectedBankType = (String) v.getTag();
				}
			}
			break;
		case R.id.btn_confirm_money:
			ruleData = ruleAdapter.getExchangeRuleData();
			// Each check below shows one toast and leaves the switch, so only the first failing
			// rule is reported.
			if (ruleData[1] == 0 && ruleData[2] == 0) {
				showToast(R.string.exchange_money_msg_1);
				break;
			}
			// Uses the activity's current goldCount, which success updates, so a second exchange
			// is judged against the new balance.
			if (((Tab3Activity) context).goldCount - ruleData[1] < 0) {
				showToast(R.string.exchange_money_msg_2);
				break;
			}
			if (payTypeAdapter.getPayTypeValue() == null) {
				showToast(R.string.exchange_money_msg_3);
				break;
			}
			// The alipay field must be non-empty unless bank payment is chosen.
			if (!(alipayInput.getText().toString() != null && (!"".equals(alipayInput
					.getText().toString()) || payTypeAdapter.getChooseBankPayType()))) {
				showToast(R.string.exchange_money_alipay_account_msg);
				break;
			}
			// The checks from here to the phone check apply only to bank payment; each is skipped
			// when getChooseBankPayType is false.
			if (payTypeAdapter.getChooseBankPayType() && selectedBankType == null) {
				showToast(R.string.exchange_money_msg_4);
				break;
			}
			if ((!(branchInput.getText().toString() != null && !""
					.equals(branchInput.getText().toString())) && payTypeAdapter.getChooseBankPayType())) {
				showToast(R.string.exchange_money_msg_4_1);
				break;
			}
			// The name must be non-empty and contain none of the characters tested by
			// hasSpecialChars.
			if (!((nameInput.getText().toString() != null
					&& !nameInput.getText().toString().equals("") && !hasSpecialChars(nameInput
					.getText().toString())) || !payTypeAdapter.getChooseBankPayType())) {
				showToast(R.string.exchange_money_msg_5);
				break;
			}
			if (!(accountInput.getText().toString() != null && (!"".equals(accountInput
					.getText().toString()) || !payTypeAdapter.getChooseBankPayType()))) {
				showToast(R.string.exchange_money_msg_6);
				break;
			}
			if (!((phoneInput.getText().toString() != null && !""
					.equals(phoneInput.getText().toString())) || !payTypeAdapter.getChooseBankPayType())) {
				showToast(R.string.phone_number);
				break;
			}
			// Field presence is checked first, then format: the card number through checkBankCard
			// and the phone through isMobile.
			if (CommonUtils.checkBankCard(accountInput.getText().toString()) == false
					&& payTypeAdapter.getChooseBankPayType()) {
				showToast(R.string.exchange_money_msg_7);
				break;
			}
			if (CommonUtils.isMobile(phoneInput.getText().toString()) == false
					&& payTypeAdapter.getChooseBankPayType()) {
				showToast(R.string.phone_number_true);
				break;
			}

			// Step 3 marks that all checks passed; the request itself starts only if the dialog's
			// confirm listener sends it.
			progressWidget.updateProgressUI(3);
			// 显示兑换确认对话框
			showConfirmDialog();
			break;
		case R.id.choose_pay_type_bg:
			// 显示支付类型对话框
			showPayTypeDialog();
			break;
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Step 1 while both the account and alipay fields are empty, otherwise step 2.
		if (accountInput.getText().toString().length() <= 0
				&& alipayInput.getText().toString().length() <= 0)
			progressWidget.updateProgressUI(1);
		else
			progressWidget.updateProgressUI(2);
	}

	@Override
	public void preExecute(String url, List<NameValuePair> params,
			String tag) {
		((Tab3Activity) context).showProgressDialog("提交中,请稍候...", false);
	}

}
