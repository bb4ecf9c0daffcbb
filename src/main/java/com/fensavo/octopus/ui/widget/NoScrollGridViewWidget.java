/*
 * Extends GridView so that it measures tall enough to lay out every item, sizing itself to its
 * contents rather than scrolling within a fixed height.
 */
package com.fensavo.octopus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridViewWidget extends GridView {

    public NoScrollGridViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridViewWidget(Context context) {
        super(context);
    }

    public NoScrollGridViewWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使所有条目完整显示而不滚动
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits within the 30 size bits of a MeasureSpec. With AT_MOST, the
        // grid's own measuring then returns the full height of all its rows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
