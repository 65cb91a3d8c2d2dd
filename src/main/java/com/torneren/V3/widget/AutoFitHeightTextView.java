/*
 * Sizes a text view's font from its own measured height, setting the glyph size to 90% of the
 * height left inside the compound padding.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class AutoFitHeightTextView extends AppCompatTextView {
    public AutoFitHeightTextView(Context context) {
        super(context);
    }

    public AutoFitHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a measured height of 100 px with 10 px top and bottom compound padding leaves
        // 80, so the text size becomes 72 px. The size is set on the paint directly, so it changes
        // drawing without starting another measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int textHeight = getMeasuredHeight() - getCompoundPaddingBottom()
                - getCompoundPaddingTop();
        getPaint().setTextSize(textHeight * .9f);
    }
}
