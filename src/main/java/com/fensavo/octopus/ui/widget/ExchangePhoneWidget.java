/*
 * Lets the user trade gold for phone credit. A grid of fixed rules feeds a selection adapter, an
 * EditText takes the phone number, and a three-step progress strip follows the user's progress.
 * Typing drives the progress and the valid/invalid icon. The confirm button checks the selection,
 * the balance and the number before it opens a confirm dialog, and preExecute and dataCallback
 * show and remove the activity's progress dialog around the request. After a failed or successful
 * exchange, the input, selection and check boxes are reset to the first step. The hosting Context
 * must be a Tab3Activity, whose goldCount is read and updated.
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
import android.widget.Toast;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.cache.DataRequestManager.DataCallback;
import com.fensavo.octopus.ui.adapter.ExchangeStringRuleAdapter;
import com.fensavo.octopus.ui.activity.Tab3Activity;
import com.fensavo.octopus.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ExchangePhoneWidget extends LinearLayout implements TextWatcher,View.OnClickListener,DataCallback{
	private LayoutInflater inflater = null;
	private Context context = null;
	private GridView gridView = null;
	private ImageView errorIcon = null;
	EditText phoneInput = null;
	private Button confirmButton = null;
	private ExchangeProgressWidget progressWidget = null;
	private ExchangeStringRuleAdapter costAdapter = null;
	/**
	 * Holds the last selection read from the adapter in onClick; index 1 is compared against the
	 * gold balance, and zeros at both index 1 and index 2 mean no rule is chosen.
	 */
	Integer[] ruleValues = null;
	/**
	 * Set to true only after an 11-character input passes CommonUtils.isMobile; afterTextChanged
	 * hides the icon only while this is true, so an invalid mark stays visible after the text is
	 * shortened.
	 */
	private boolean phoneValid = false;
	/**
	 * Field initialisers run after super(), so getResources() is already available here; the array
	 * must hold at least three entries or this throws during construction.
	 */
	private String[] progressTexts={this.getResources().getStringArray(R.array.exchange_phone_progress)[0],
			   this.getResources().getStringArray(R.array.exchange_phone_progress)[1],
			   this.getResources().getStringArray(R.array.exchange_phone_progress)[2]};
	/**
	 * Order matters: the layout is inflated into this view before initViews looks up its children,
	 * and setupAdapter uses the progressWidget found there.
	 */
	public ExchangePhoneWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ui_exchange_phone_item, this);
		initViews();
		bindListeners();
		setupAdapter();
	}
	
	// 初始化话各个view 控件
	private void initViews() {
		phoneInput = (EditText) findViewById(R.id.dt_phone_number);
		gridView = (GridView) findViewById(R.id.gv_exchange_phone_type);
		errorIcon = (ImageView) findViewById(R.id.iv_phone_number_error_icon);
		confirmButton = (Button) findViewById(R.id.btn_confirm_phone_cost);
		progressWidget = (ExchangeProgressWidget) findViewById(R.id.exchangeProgressPhoneWidget);
	}
		
	private void showToast(int resId) {
	    Toast toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	// 添加各种事件的监听器
	private void bindListeners() {
		confirmButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(this);
	}

	// 初始化各种Adapter 数据
	private void setupAdapter() {
		// The texts are passed as indexes 1, 0, 2, so the first step shows the array's second
		// entry and the second step shows its first.
		progressWidget.setProgressText(progressTexts[1], progressTexts[0], progressTexts[2]);
		// The cast throws ClassCastException during construction unless the widget lives in a
		// Tab3Activity; the adapter also gets the progress widget and the current goldCount.
		costAdapter = new ExchangeStringRuleAdapter(context, progressWidget,getExPhoneCostRuleListData(),((Tab3Activity) context).goldCount);
		gridView.setAdapter(costAdapter);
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
						new ExchangePhoneConfirmListener(this))
				.setNegativeButton(
						context.getString(R.string.exchange_prompt_msg_4)
								.toString(),
						new ExchangePhoneCancelListener(this));
		builder.create().show();
	}

	/**
	 * 获取金币兑换话费的兑换规则数据
	 */
	private List<String[]> getExPhoneCostRuleListData() {
		// Each row is three strings: a code, a numeric amount and a display label, listed in grid
		// order.
		List<String[]> costRuleListData = new ArrayList<String[]>();
		costRuleListData.add(new String[] { "10021", "110", "1元" });
		costRuleListData.add(new String[] { "10022", "510", "5元" });
		costRuleListData.add(new String[] { "10023", "1020", "10元" });
		costRuleListData.add(new String[] { "10024", "2010", "20元" });
		costRuleListData.add(new String[] { "10025", "3000", "30元" });
		costRuleListData.add(new String[] { "10026", "5000", "50元" });
		costRuleListData.add(new String[] { "10027", "10000", "100元" });
		return costRuleListData;
	}

	
	@Override
	public void afterTextChanged(Editable s) {
		// This runs after onTextChanged for the same edit, so it sees phoneValid as already
		// updated; an invalid mark is left showing.
		if (phoneInput.getText().length() < 11 && phoneValid) {
			errorIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void dataCallback(boolean isSuccess, int statusCode, String data,
			String url, List<NameValuePair> params, String tag) {
		// Each handled status removes the dialog opened in preExecute; any other status code
		// changes nothing.
		switch (statusCode) {
		case Constants.QEQUEST_NO_NET:	// 网络错误
			((Tab3Activity)context).removeProgressDialog();
			showToast(R.string.net_error);
			break;
		case Constants.QEQUEST_EXCEPTION:	// 登录错误
			((Tab3Activity)context).removeProgressDialog();
			showToast(R.string.login_error);
			break;
		case Constants.QEQUEST_ERROR:	// 兑换失败
			((Tab3Activity)context).removeProgressDialog();
			// The server's message is toasted only when it is non-null and non-empty.
			if (data!=null && !"".equals(data)) {
				Toast.makeText(context, data,Toast.LENGTH_LONG).show();
			}
			// Reset sequence: the progress returns to the first-step look, the adapter selection
			// is zeroed so onClick sees no choice, the input is cleared (this also fires
			// onTextChanged, which sets step 1), and every check box is unticked before the grid
			// redraws.
			progressWidget.updateProgressUI(4);
			costAdapter.setExchangeRuleData(0,0,0);
			phoneInput.setText(null);
			for (CheckBox bCheckBox : costAdapter.getChBoxLists()) {
				bCheckBox.setChecked(false);
			}
			costAdapter.notifyDataSetChanged();
			break;
		case Constants.QEQUEST_SUCCEED:	// 兑换成功
			((Tab3Activity)context).removeProgressDialog();
			((Tab3Activity)context).isChangeValue = true;
			if (data!=null) {
				// The returned data is taken as the new gold balance. It is stored as a string
				// globally and parsed into goldCount, which the next onClick compares against.
				AppGlobals.user.user_gold = data;
				((Tab3Activity)context).goldCount = Integer.parseInt(data);
			}
			progressWidget.updateProgressUI(4);	//恢复到第一步
			costAdapter.setExchangeRuleData(0,0,0);
			phoneInput.setText(null);
			for (CheckBox bCheckBox : costAdapter.getChBoxLists()) {
				bCheckBox.setChecked(false);
			}
			costAdapter.notifyDataSetChanged();
			((Tab3Activity)context).showAlertDialog(context.getString(R.string.exchange_money_msg_9).toString(), new ExchangePhoneDismissListener(this),null);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_confirm_phone_cost:
			String phoneNumber = phoneInput.getText().toString();
			ruleValues = costAdapter.getExchangeRuleData();
			// Zeros in both fields match the state left by setExchangeRuleData(0,0,0). The checks
			// run in order, and only the first one that fails shows a toast.
			if (ruleValues[1]==0&&ruleValues[2]==0) {
				showToast(R.string.exchange_money_msg_1);
			}else if(((Tab3Activity)context).goldCount-ruleValues[1]<0){
				showToast(R.string.exchange_money_msg_2);
			}else if (phoneNumber == null || "".equals(phoneNumber)) {
				showToast(R.string.phone_number);
			}else if (!CommonUtils.isMobile(phoneNumber)) {
				showToast(R.string.phone_number_true);
			}
			else {
				// Step 3 is shown before the dialog; the confirm and cancel listeners both receive
				// this widget.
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
		// Validation runs only at exactly 11 characters; at other lengths the icon and phoneValid
		// keep the result of the last check, apart from the hiding done in afterTextChanged.
		// Example: typing the 11th digit of a number that isMobile accepts sets duicuo_06 and sets
		// phoneValid to true.
		if (phoneInput.getText().length() == 11) {
			if (CommonUtils.isMobile(phoneInput.getText()
					.toString())) {
				errorIcon.setVisibility(View.VISIBLE);
				errorIcon.setBackgroundResource(R.drawable.duicuo_06);
				phoneValid = true;
			} else {
				errorIcon.setVisibility(View.VISIBLE);
				errorIcon.setBackgroundResource(R.drawable.duicuo_05);
				phoneValid = false;
			}
		}
		// Any text moves the progress to step 2; clearing the field, including setText(null) after
		// a request, returns it to step 1.
		if (phoneInput.getText().toString().length() > 0) {
			progressWidget.updateProgressUI(2);
		} else {
			progressWidget.updateProgressUI(1);
		}
	}

	/**
	 * Called before the request is sent; the dialog opened here is removed in every handled branch
	 * of dataCallback.
	 */
	@Override
	public void preExecute(String url, List<NameValuePair> params,
			String tag) {
		((Tab3Activity)context).showProgressDialog("提交中,请稍候...", false);
		
	}
}
