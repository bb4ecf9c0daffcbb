/*
 * Shows two panes, a wealth widget and an exchange area, that are handed to a CommonButtonWidget
 * along with the two titles, and keeps the exchange area's three expandable sections working as an
 * accordion. onCreate builds the views, then attaches listeners, then sets parameters, because the
 * later two steps dereference fields set in initViews. Each tap on a section header goes through
 * onClick, which changes header backgrounds, arrow drawables and content visibility together so
 * that at most one section is open. Every resume re-reads the user's gold from AppGlobals and
 * reloads the wealth widget.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.ui.widget.CommonButtonWidget;
import com.fensavo.octopus.ui.widget.MyWealthWidget;

/**
 * Description:ui主布局中第三个页面
 *
 */
public class Tab3Activity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Each header frame is paired by name with a content layout and an arrows view, and onClick
	 * updates all three of a pair together.
	 */
	private FrameLayout teleChargeBg;
	private FrameLayout moneyBg;
	private FrameLayout qqCoinBg;
	private LinearLayout teleChargeContent;
	private LinearLayout moneyContent;
	private LinearLayout qqCoinContent;
	private TextView teleChargeArrows;
	private TextView moneyArrows;
	private TextView qqCoinArrows;
	
	private MyWealthWidget wealthWidget;
	private LinearLayout wealthExchangeSpace;
	private CommonButtonWidget buttonWidget;
	
	private TextView titleText;
	/**
	 * Index 0 goes with the wealth widget and index 1 with the exchange area, in the same order
	 * they are passed in initParams.
	 */
	private String[] titles = {"我的财富", "兑换专区"};
	public boolean isChangeValue = false;
	/**
	 * 本地用户已有 金币
	 */
	public Integer goldCount = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_guide_tab3);
		initViews();
		initListeners();
		initParams();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// user_gold is held as text, and parseInt needs it to be a plain decimal integer. When the
		// user is logged out or the value is null, goldCount keeps its previous value, which is 0
		// before the first read.
		if (AppGlobals.isLogin() && AppGlobals.user.user_gold != null) {
			goldCount = Integer.parseInt(AppGlobals.user.user_gold);
		}
		// The reload runs on every resume whether or not the user is logged in.
		wealthWidget.loadingData();
	}
	
	
	@Override
	public void initViews() {
		super.initViews();
		wealthWidget = (MyWealthWidget) findViewById(R.id.layout_my_wealth_space);
		wealthExchangeSpace = (LinearLayout) findViewById(R.id.layout_wealth_exchange_space);
		// The exchange area starts hidden, so the wealth pane is what shows first.
		wealthExchangeSpace.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.def_title_center_txt);
		titleText.setText(getString(R.string.btn_title_3));
		
		teleChargeArrows = (TextView) findViewById(R.id.tv_exchange_tele_charge_arrows);
		moneyArrows = (TextView) findViewById(R.id.tv_exchange_money_arrows);
		qqCoinArrows = (TextView) findViewById(R.id.tv_exchange_qq_coin_arrows);
		teleChargeBg= (FrameLayout) findViewById(R.id.fl_exchange_tele_charge_bg);
		moneyBg= (FrameLayout) findViewById(R.id.fl_exchange_money_bg);
		qqCoinBg= (FrameLayout) findViewById(R.id.fl_exchange_qq_coin_bg);
		teleChargeContent = (LinearLayout) findViewById(R.id.exchange_tele_charge_content);
		moneyContent = (LinearLayout) findViewById(R.id.exchange_money_content);
		qqCoinContent = (LinearLayout) findViewById(R.id.exchange_qq_coin_content);
		
		buttonWidget = (CommonButtonWidget) findViewById(R.id.buttonWidget);
	}
	
	
	@Override
	public void initParams() {
		super.initParams();
		buttonWidget.setButtonTitleText(titles[0], titles[1]);
		buttonWidget.setFillView(wealthWidget, wealthExchangeSpace);
	}

	
	@Override
	public void initListeners() {
		super.initListeners();
		// Only the three headers receive clicks here; the content and arrow views are changed only
		// from onClick.
		teleChargeBg.setOnClickListener(this);
		moneyBg.setOnClickListener(this);
		qqCoinBg.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// For a closed section the branch tests for GONE explicitly, so a section that is
		// INVISIBLE ignores the tap. Opening a section gives it the exchange_navbar_color
		// background and the jt_001_04 arrow, and returns the other two to sele_bg_1_05 and
		// jt_001_03. For example, with money open, tapping the tele charge header opens tele
		// charge and closes money. Tapping an open header closes only that section.
		switch (v.getId()) {
		case R.id.fl_exchange_tele_charge_bg:
			if (teleChargeContent.getVisibility() == View.VISIBLE) {
				teleChargeBg.setBackgroundResource(R.drawable.sele_bg_1_05);
				teleChargeArrows.setBackgroundResource(R.drawable.jt_001_03);
				teleChargeContent.setVisibility(View.GONE);
			} else if (teleChargeContent.getVisibility() == View.GONE) {
				teleChargeBg.setBackgroundResource(R.color.exchange_navbar_color);
				moneyBg.setBackgroundResource(R.drawable.sele_bg_1_05);
				qqCoinBg.setBackgroundResource(R.drawable.sele_bg_1_05);
				teleChargeArrows.setBackgroundResource(R.drawable.jt_001_04);
				moneyArrows.setBackgroundResource(R.drawable.jt_001_03);
				qqCoinArrows.setBackgroundResource(R.drawable.jt_001_03);
				teleChargeContent.setVisibility(View.VISIBLE);
				moneyContent.setVisibility(View.GONE);
				qqCoinContent.setVisibility(View.GONE);
			}
			break;
		case R.id.fl_exchange_money_bg:
			if (moneyContent.getVisibility() == View.VISIBLE) {
				moneyBg.setBackgroundResource(R.drawable.sele_bg_1_05);
				moneyArrows.setBackgroundResource(R.drawable.jt_001_03);
				moneyContent.setVisibility(View.GONE);
			} else if (moneyContent.getVisibility() == View.GONE) {
				moneyBg.setBackgroundResource(R.color.exchange_navbar_color);
				teleChargeBg.setBackgroundResource(R.drawable.sele_bg_1_05);
				qqCoinBg.setBackgroundResource(R.drawable.sele_bg_1_05);
				moneyArrows.setBackgroundResource(R.drawable.jt_001_04);
				teleChargeArrows.setBackgroundResource(R.drawable.jt_001_03);
				qqCoinArrows.setBackgroundResource(R.drawable.jt_001_03);
				moneyContent.setVisibility(View.VISIBLE);
				teleChargeContent.setVisibility(View.GONE);
				qqCoinContent.setVisibility(View.GONE);
			}
			break;
		case R.id.fl_exchange_qq_coin_bg:
			if (qqCoinContent.getVisibility() == View.VISIBLE) {
				qqCoinBg.setBackgroundResource(R.drawable.sele_bg_1_05);
				qqCoinArrows.setBackgroundResource(R.drawable.jt_001_03);
				qqCoinContent.setVisibility(View.GONE);
			} else if (qqCoinContent.getVisibility() == View.GONE) {
				qqCoinBg.setBackgroundResource(R.color.exchange_navbar_color);
				teleChargeBg.setBackgroundResource(R.drawable.sele_bg_1_05);
				moneyBg.setBackgroundResource(R.drawable.sele_bg_1_05);
				qqCoinArrows.setBackgroundResource(R.drawable.jt_001_04);
				teleChargeArrows.setBackgroundResource(R.drawable.jt_001_03);
				moneyArrows.setBackgroundResource(R.drawable.jt_001_03);
				qqCoinContent.setVisibility(View.VISIBLE);
				teleChargeContent.setVisibility(View.GONE);
				moneyContent.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * 重新加载我的财富数据
	 */
	public void updateLeftData() {
		// Performs the same reload that onResume does, and is public so it can be triggered from
		// outside the activity.
		wealthWidget.loadingData();
	}
}
