/*
 * Two-title switch: clicking a title shows its marker bar and its panel and hides the other pair.
 * The layout is inflated and the listeners are bound in the constructor, but the panels come from
 * setFillView, which must be called before any click.
 */
package com.fensavo.octopus.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;

public class CommonSwitchWidget extends LinearLayout implements View.OnClickListener{
	private Context context;
	private LayoutInflater inflater;
	//两个TextView
	private TextView title1View;
	private TextView title2View;
	//竖杆
	private TextView leftImgView;
	private TextView rightImgView;
	//要填充的view
	private View leftPanel;
	private View rightPanel;
	public CommonSwitchWidget(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		inflater=LayoutInflater.from(context);
		inflater.inflate(R.layout.common_button, this);
		initViews();
		bindListeners();
	}
	private void initViews() {
		title1View=(TextView)findViewById(R.id.tv_button_title_1);
		title2View=(TextView)findViewById(R.id.tv_button_title_2);
		leftImgView=(TextView)findViewById(R.id.tv_button_img_left);
		rightImgView=(TextView)findViewById(R.id.tv_button_img_right);
	}
	private void bindListeners() {
		title1View.setOnClickListener(this);
		title2View.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_button_title_1:
			// The unselected marker is INVISIBLE rather than GONE, so it keeps its space and the
			// titles do not move, while the hidden panel is GONE.
			leftImgView.setVisibility(View.VISIBLE);
			rightImgView.setVisibility(View.INVISIBLE);
			//填充数据
			leftPanel.setVisibility(View.VISIBLE);
			rightPanel.setVisibility(View.GONE);
			break;
		case R.id.tv_button_title_2:
			leftImgView.setVisibility(View.INVISIBLE);
			rightImgView.setVisibility(View.VISIBLE);
			leftPanel.setVisibility(View.GONE);
			rightPanel.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * 设置按钮标题
	 * @param string1
	 * 第一个按钮的标题
	 * @param string2
	 * 第二个按钮的标题
	 */
	public void setButtonTitleText(String string1,String string2){
		title1View.setText(string1);
		title2View.setText(string2);
	}
	/**
	 * 设置填充视图
	 * @param left
	 * 点击第一个title对应要显示的视图
	 * @param right
	 * 点击第二个title对应要显示的视图
	 */
	public void setFillView(View left,View right){
		// Only the references are kept; the widget does not add these views to its own layout, so
		// they must already be placed in the visible hierarchy.
		this.leftPanel=left;
		this.rightPanel=right;
	}
}
