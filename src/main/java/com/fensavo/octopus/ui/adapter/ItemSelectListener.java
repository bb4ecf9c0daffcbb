/*
 * Handles the choice of a payment type in a PayTypeAdapter list. It stores the chosen item text,
 * hides the root view that holds the tapped item, shows the choice in bankTypeView and resets
 * payTypeView's background. Position 0 hides table and shows layout, with chooseBankPayType false.
 * Any other position does the reverse, with it true. Both call widget.clearData with the position,
 * and the index goes into the static selectedItem.
 */
package com.fensavo.octopus.ui.adapter;

import android.view.View;

import com.fensavo.octopus.R;

// 缴款方式列表单项监听器
class ItemSelectListener implements View.OnClickListener {

    // 项标志位
    private final int position;
    // 缴款方式列表适配器
    final PayTypeAdapter owner;

    /**
     * @param owner 缴款方式列表适配器
     * @param position 项标志位
     */
    ItemSelectListener(PayTypeAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // 获取点击位置上文字
        owner.payTypeValue = owner.items[position];
        // 获得选中项的根对象
        owner.view = v.getRootView();
        // 隐藏弹出窗口
        owner.view.setVisibility(View.GONE);
        // 设置显示当前选择的项
        owner.bankTypeView.setText(owner.items[position]);
        // 重新设置缴款方式背景
        owner.payTypeView.setBackgroundResource(R.drawable.jt_003_03);
        // 标记当前点击位置
        PayTypeAdapter.selectedItem = position;

        // 两种界面控制转换
        if (position == 0) {
            owner.table.setVisibility(View.GONE);
            owner.layout.setVisibility(View.VISIBLE);
            owner.chooseBankPayType = false;
            owner.widget.clearData(position);
        } else {
            owner.table.setVisibility(View.VISIBLE);
            owner.layout.setVisibility(View.GONE);
            owner.chooseBankPayType = true;
            owner.widget.clearData(position);
        }
    }
}
