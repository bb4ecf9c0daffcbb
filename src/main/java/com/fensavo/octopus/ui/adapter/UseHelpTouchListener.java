/*
 * Gives each help row a pressed look and opens its help text. While a finger is down or moving, it
 * switches the icon, text color and row background to the pressed resources and consumes the
 * event. Any other action restores the normal look. Only on ACTION_UP, and only for positions 0 to
 * 5, it starts RuleDescriptionActivity with the position stored under TYPE in the extras.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.UseHelpBean;
import com.fensavo.octopus.ui.activity.RuleDescriptionActivity;

// 帮助listview项监听
class UseHelpTouchListener implements View.OnTouchListener {

    // item选择控件
    private final UseHelpAdapter.UseHelpHolder holder;
    // 项数据
    private final UseHelpBean bean;
    // 标识0-5
    private final int position;
    // 使用帮助适配器
    final UseHelpAdapter adapter;
    /**
     * @param adapter
     * 使用帮助适配器
     * @param holder 控件
     * @param bean 项数据
     * @param position 标识0-5
     */
    UseHelpTouchListener(UseHelpAdapter adapter, UseHelpAdapter.UseHelpHolder holder, UseHelpBean bean, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        // Down and move both set the bean's pressed icon, so the pressed look holds while the
        // finger slides within the row.
        if (me.getAction() == MotionEvent.ACTION_DOWN || me.getAction() == MotionEvent.ACTION_MOVE) {
            //设置图标按下时背景
            holder.icon.setBackgroundResource(bean.useClicDrawId);
            // 文字颜色
            holder.text.setTextColor(adapter.context.getResources().getColor(R.color.text_item_checkeduse));
            // 整个布局按下时背景
            holder.layout.setBackgroundResource(R.drawable.bg_1_1_05);
            // 消费按下事件，以便继续接收后续事件
            return true;
        } else {
            // 设置图标默认背景
            holder.layout.setBackgroundResource(R.drawable.bg_1_1_07);
            // Any action that is not down or move, including cancel, restores the default look.
            // The Intent and Bundle are built each time but used only on release.
            holder.icon.setBackgroundResource(bean.useDrawId);
            holder.text.setTextColor(adapter.context.getResources().getColor(R.color.text_item_unchecked));
            Intent i = new Intent();
            Bundle bundle = new Bundle();
            //根据列表位置选择调用帮助文档列表位置
            //item分为6条目，这里根据不同位置调用不同文档
            switch (position) {
                // The cases differ only in the TYPE value, which equals the position. For example,
                // position 2 opens RuleDescriptionActivity with TYPE 2. A cancel reaches a case
                // but starts nothing.
                case 0:
                    if (me.getAction() == MotionEvent.ACTION_UP) {
                        bundle.putInt("TYPE", 0);
                        i.putExtras(bundle);
                        i.setClass(adapter.context, RuleDescriptionActivity.class);
                        adapter.context.startActivity(i);
                    }
                    break;
                case 1:
                    if (me.getAction() == MotionEvent.ACTION_UP) {
                        bundle.putInt("TYPE", 1);
                        i.putExtras(bundle);
                        i.setClass(adapter.context, RuleDescriptionActivity.class);
                        adapter.context.startActivity(i);
                    }
                    break;
                case 2:
                    if (me.getAction() == MotionEvent.ACTION_UP) {
                        bundle.putInt("TYPE", 2);
                        i.putExtras(bundle);
                        i.setClass(adapter.context, RuleDescriptionActivity.class);
                        adapter.context.startActivity(i);
                    }

                    break;
                case 3:
                    if (me.getAction() == MotionEvent.ACTION_UP) {
                        bundle.putInt("TYPE", 3);
                        i.putExtras(bundle);
                        i.setClass(adapter.context, RuleDescriptionActivity.class);
                        adapter.context.startActivity(i);
                    }
                    break;
                case 4:
                    if (me.getAction() == MotionEvent.ACTION_UP) {
                        bundle.putInt("TYPE", 4);
                        i.putExtras(bundle);
                        i.setClass(adapter.context, RuleDescriptionActivity.class);
                        adapter.context.startActivity(i);
                    }
                    break;
                case 5:
                    if (me.getAction() == MotionEvent.ACTION_UP) {
                        bundle.putInt("TYPE", 5);
                        i.putExtras(bundle);
                        i.setClass(adapter.context, RuleDescriptionActivity.class);
                        adapter.context.startActivity(i);
                    }
                    break;
                // A position above 5 restores the look but opens nothing.
                default:
                    break;
            }
        }
        // After release or cancel it returns false, leaving the event to the view's own handling.
        return false;
    }
}
