/*
 * Shows a three-step progress strip built from three step labels and two corner labels, and
 * switches their background drawables to match the current step. Exchange widgets set the step
 * texts once with setProgressText, then call updateProgressUI as the user types, confirms or gets
 * a request result.
 */
package com.fensavo.octopus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;

/**
 * 管理积分兑换时的三步进度提示
 */
public class ExchangeProgressWidget extends LinearLayout {
	private LayoutInflater inflater;
	/**
	 * These views must exist in common_exchange_progress_item; otherwise initViews leaves them
	 * null and the setters below throw.
	 */
	private TextView stepText1, stepText2, stepText3;
	private TextView cornerText1, cornerText2;

	public ExchangeProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.common_exchange_progress_item, this);
		initViews();
	}

	/**
	 * 初始化三步所用到的TextView
	 */
	private void initViews() {
		stepText1 = (TextView) findViewById(R.id.tv_progress_text_1);
		stepText2 = (TextView) findViewById(R.id.tv_progress_text_2);
		stepText3 = (TextView) findViewById(R.id.tv_progress_text_3);
		cornerText1 = (TextView) findViewById(R.id.tv_progress_corner_1);
		cornerText2 = (TextView) findViewById(R.id.tv_progress_corner_2);
	}
	
	/**
	 * 设置该进度3个事件的描述文本
	 */
	public void setProgressText(String str1,String str2,String str3){
		// Only the text is set here; backgrounds change only through updateProgressUI.
		this.stepText1.setText(str1);
		this.stepText2.setText(str2);
		this.stepText3.setText(str3);
	}
	/**
	 * 根据兑换进度不同更新UI
	 */
	public void updateProgressUI(int currentProgress){
		// Steps 1 and 4 set identical drawables, so 4 acts as a reset. Steps 2 and 3 each leave
		// one label untouched: 2 keeps stepText3 and 3 keeps stepText1 from earlier calls, so the
		// result depends on call order. Example: calling 1 then 3 leaves stepText1 with
		// fenbu_3_04. Values other than 1 to 4 change nothing.
		switch(currentProgress){
		case 1:
			stepText1.setBackgroundResource(R.drawable.fenbu_3_04);
			cornerText1.setBackgroundResource(R.drawable.fenbu_3_05);
			stepText2.setBackgroundResource(R.drawable.fenbu_3_06);
			cornerText2.setBackgroundResource(R.drawable.fenbu_3_07);
			stepText3.setBackgroundResource(R.drawable.fenbu_3_06);
			break;
		case 2:
			stepText1.setBackgroundResource(R.drawable.fenbu_3_06);
			cornerText1.setBackgroundResource(R.drawable.fenbu_3_03);
			stepText2.setBackgroundResource(R.drawable.fenbu_3_04);
			cornerText2.setBackgroundResource(R.drawable.fenbu_3_05);
			break;
		case 3:
			cornerText1.setBackgroundResource(R.drawable.fenbu_3_07);
			stepText2.setBackgroundResource(R.drawable.fenbu_3_06);
			cornerText2.setBackgroundResource(R.drawable.fenbu_3_03);
			stepText3.setBackgroundResource(R.drawable.fenbu_3_04);
			break;
		case 4:
			stepText1.setBackgroundResource(R.drawable.fenbu_3_04);
			cornerText1.setBackgroundResource(R.drawable.fenbu_3_05);
			stepText2.setBackgroundResource(R.drawable.fenbu_3_06);
			cornerText2.setBackgroundResource(R.drawable.fenbu_3_07);
			stepText3.setBackgroundResource(R.drawable.fenbu_3_06);
			break;
			default:
				break;
		}
	}
}
