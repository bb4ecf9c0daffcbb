/*
 * Gallery that moves by exactly one item per fling and keeps unselected items fully opaque.
 */
package com.fensavo.octopus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MBGallery extends Gallery {

    public MBGallery(Context context) {
        super(context);
    }

    public MBGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    // 每次滑动只切换一项
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Feeds a d-pad key to move one item; a rightward fling moves to the previous item.
        onKeyDown(isFlingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT,
                null);
        return true;
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        // The argument is ignored and 1.0f is passed instead.
        super.setUnselectedAlpha(1.0f);
    }
}
