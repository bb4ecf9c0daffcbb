package com.fensavo.octopus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.game.widget.CommonSwitchWidget;
import com.fensavo.octopus.ui.activity.Tab3Activity;
import com.fensavo.octopus.ui.dialog.LoginPromptDialog;

/**
 * 两个标题切换两个视图，与CommonSwitchWidget相同；第二个标题可要求先登录。
 */
public class CommonButtonWidget extends CommonSwitchWidget {
	//第二个标题是否需要登录
	private boolean loginClick;
	private LoginPromptDialog loginDialog;

	public CommonButtonWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
		if (loginClick && v.getId() == R.id.tv_button_title_2 && !AppGlobals.isLogin()) {
			if (loginDialog == null) {
				loginDialog = new LoginPromptDialog(getContext(), R.style.MyDialog);
			}
			if (!loginDialog.isShowing()) {
				loginDialog.show();
			}
			return;
		}
		// 兑换后回到“我的财富”：重新加载
		if (v.getId() == R.id.tv_button_title_1 && getContext() instanceof Tab3Activity
				&& ((Tab3Activity) getContext()).isChangeValue) {
			((Tab3Activity) getContext()).updateLeftData();
		}
		super.onClick(v);
	}

	/**
	 * 设置点击第二个标题时是否需要登录
	 */
	public void setLoginClickValue(boolean value) {
		this.loginClick = value;
	}

	/**
	 * 显示第二个标题对应的视图（创建房间）
	 */
	public void showCreateRoom() {
		super.onClick(findViewById(R.id.tv_button_title_2));
	}
}
