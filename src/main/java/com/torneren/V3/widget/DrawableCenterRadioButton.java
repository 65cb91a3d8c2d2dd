/*
 * A RadioButton whose left drawable and text are drawn centered together, by shifting the canvas
 * before the normal draw.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DrawableCenterRadioButton extends RadioButton {

    public DrawableCenterRadioButton(Context context) {
        super(context);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];// 获取Drawable数组中的第一个数据项(左)
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());// 计算文字的宽度
                int draww = getCompoundDrawablePadding();
                float bodyWidth = textWidth + drawableLeft.getIntrinsicWidth()+draww;//计算要居中的部分的宽度, 包括文字+左边按钮图标宽度+中间padding的宽度（所以有时候当DrawableLeft为 一个很大很大的图标，padding一直不改变， 那么text无论怎么居中还是和 图标 靠近.)
                // Example: width 200, text 60, drawable 24 and padding 16 give a body of 100, so
                // the content is shifted right by 50; the right, top and bottom drawables are not
                // counted.
                canvas.translate((getWidth()- bodyWidth)/2, 0);//计算drawablePadding和compoundPadding,并滚动画布,居中显示
            }
        }
        super.onDraw(canvas);
    }
}
