/*
 * Ends the guide. It stores false under IS_FIRST_RUN in ConfigPreferences, then starts
 * MainTabActivity from the guide adapter's context. The flag is written before the activity is
 * started.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.fensavo.octopus.ui.activity.MainTabActivity;
import com.fensavo.octopus.util.ConfigPreferences;

// 指南立即体验按钮监听
class GuideButtonListener implements View.OnClickListener {

    // 使用指南适配器
    final GuideAdapter adapter;

    /**
     * @param adapter 使用指南适配器
     */
    GuideButtonListener(GuideAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // 设置第一次运行标志
        ConfigPreferences.getInstance().setBoolean("IS_FIRST_RUN", false);
        // 进入主界面
        Intent intent = new Intent(adapter.context, MainTabActivity.class);
        adapter.context.startActivity(intent);
    }

}
