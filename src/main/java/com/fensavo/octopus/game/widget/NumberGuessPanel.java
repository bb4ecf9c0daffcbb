/*
 * Paints the panel white and draws a filled circle in the guess_num_bg color behind its absolutely
 * positioned children. The size comes from the screen width in CommonUtils, not from the view's
 * own size. The center sits at half the screen width on both axes and the radius is 9/20 of that
 * width, so a 1080-pixel screen gives center (540, 540) and radius 486.
 */
package com.fensavo.octopus.game.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import com.fensavo.octopus.R;
import com.fensavo.octopus.util.CommonUtils;

public class NumberGuessPanel extends AbsoluteLayout {

    private Paint paint = null;
    private boolean drawn = false;

    private int centerX;
    private int centerY;
    private int radius;


    public NumberGuessPanel(Context context) {
        this(context, null);
    }

    public NumberGuessPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ViewGroups skip onDraw by default; clearing this flag lets the circle be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if(!drawn){
            canvas.drawColor(Color.WHITE);
            paint = new Paint();
            centerX = CommonUtils.mScreenWidth/2;
            centerY = centerX;
            radius= CommonUtils.mScreenWidth*9/20;
            paint.setColor(getResources().getColor(R.color.guess_num_bg));
            canvas.drawCircle(centerX, centerY, radius, paint);
        }


    }



}
