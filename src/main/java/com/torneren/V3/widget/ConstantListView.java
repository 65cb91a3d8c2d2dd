/*
 * A ListView that measures all of its rows at full height and can be told to ignore drag gestures.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 解决在ScrollView中不显示条目的ListView
 *
 */
public class ConstantListView extends ListView {
    public ConstantListView(Context context) {
        super(context);
    }

    public ConstantListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstantListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * When false, move events are swallowed while down and up events still reach the list, so
     * items stay tappable but drags don't scroll it.
     */
    public boolean scrollable = true;
    
    public void setScrollable(boolean scrollable){
    	this.scrollable = scrollable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Largest size that fits beside the two mode bits, with AT_MOST, so the list reports its
        // whole content height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//不能滚动处理
		if(!scrollable && ev.getAction()==MotionEvent.ACTION_MOVE)
			return true;
		return super.dispatchTouchEvent(ev);
	}
}
