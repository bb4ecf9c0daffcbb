/*
 * Touch handler for one label cell. Pressing or moving sets a highlight background. Releasing
 * removes the label at the captured position from the shared static list, redraws the grid and
 * calls updateBottomAdapter on the context, which must be an EditLabelActivity or the cast throws.
 * Any other action restores the normal background.
 */
package com.fensavo.octopus.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.fensavo.octopus.ui.activity.EditLabelActivity;

// 标签编辑监听器
class LabelTouchListener implements View.OnTouchListener {

    // 用来区分某一个标签
    private final int position;
    // 标签编辑主界面
    final EditLabelAdapter adapter;

    /**
     * @param adapter
     * 标签编辑主界面
     * @param position 用来区分某一个标签
     */
    LabelTouchListener(EditLabelAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN || me.getAction() == MotionEvent.ACTION_MOVE) {
            v.setBackgroundColor(0xFFFFFF00);
        } else if (me.getAction() == MotionEvent.ACTION_UP) {
            EditLabelAdapter.labels.remove(position);
            adapter.notifyDataSetChanged();
            ((EditLabelActivity)adapter.context).updateBottomAdapter();
        } else {
            v.setBackgroundColor(0xff98dbff);
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
