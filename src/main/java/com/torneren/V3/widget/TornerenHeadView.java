/*
 * Title bar with three slots, all inflated from one layout. The left slot holds text, an image
 * button, a second image and a progress spinner, the centre holds the title, and the right slot
 * holds auto-resizing text or an image button. In each side slot the text and the image are
 * alternatives: the XML attributes and the setters show one and make the other INVISIBLE, which
 * keeps its space in the layout. Click listeners are attached to every view in a slot, and the bar
 * swallows touches on its own area.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;

public class TornerenHeadView extends RelativeLayout {
	private TextView leftTextView;
	private ImageView leftButton,leftButton2;
	private TextView titleTextView;
	private AutoResizeAndRedPointTextView rightTextView;
	private ImageView rightButton;
	private ProgressBar leftProgress;
	
	public TornerenHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}
	
	public TornerenHeadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TornerenHeadView(Context context) {
		this(context, null);
	}
	
	private void initAttrs(Context context, AttributeSet attrs) {
		// With this as root, inflate attaches the layout and returns this view itself, so the
		// background set at the end applies to the whole bar.
		View view = inflate(context, R.layout.view_torneren_head, this);
		leftTextView = ViewUtil.findView(view, R.id.head_left_tv);
		titleTextView = ViewUtil.findView(view, R.id.head_title_tv);
		rightTextView = ViewUtil.findView(view, R.id.head_right_tv);
		
		leftButton = ViewUtil.findView(view, R.id.head_left_button);
		rightButton = ViewUtil.findView(view, R.id.head_right_button);
		
		leftProgress = ViewUtil.findView(view, R.id.head_left_progress);
		
		leftButton2 = ViewUtil.findView(view, R.id.head_left_button_2);
		
		// Without attributes, the layout's own visibility defaults stay in place.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TornerenHeadView);
			
			String leftStr = typedArray.getString(R.styleable.TornerenHeadView_headLeftText);
			// Text is checked first and the image second, so when both headLeftText and
			// headLeftImage are given the image wins. For example, the text "Back" plus an icon
			// shows only the icon.
			if(!TextUtils.isEmpty(leftStr)){	
				leftTextView.setText(leftStr);
				leftTextView.setVisibility(View.VISIBLE);
				leftButton.setVisibility(View.INVISIBLE);
			}else{
				leftTextView.setVisibility(View.INVISIBLE);
			}
			Drawable leftImg = typedArray.getDrawable(R.styleable.TornerenHeadView_headLeftImage);
			if(leftImg != null){
				leftButton.setImageDrawable(leftImg);
				leftTextView.setVisibility(View.INVISIBLE);
				leftButton.setVisibility(View.VISIBLE);
			}
			
			Drawable leftImg2 = typedArray.getDrawable(R.styleable.TornerenHeadView_headLeftImage2);
			// The second left image is only shown here and never hidden, so it keeps its layout
			// default when the attribute is missing.
			if(leftImg2 != null){
				leftButton2.setImageDrawable(leftImg2);
				leftButton2.setVisibility(View.VISIBLE);
			}
			
			String titleStr = typedArray.getString(R.styleable.TornerenHeadView_headCenterText);
			// An empty or missing title keeps whatever text the layout holds.
			if(!TextUtils.isEmpty(titleStr)){
				titleTextView.setText(titleStr);
			}
			
			String rightStr = typedArray.getString(R.styleable.TornerenHeadView_headRightText);
			if(!TextUtils.isEmpty(rightStr)){
				rightTextView.setText(rightStr);
				rightTextView.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.INVISIBLE);
			}else{
				rightTextView.setVisibility(View.INVISIBLE);
			}
			
			// Same precedence as the left slot: a right image overrides right text.
			Drawable rightButtoImg = typedArray.getDrawable(R.styleable.TornerenHeadView_headRightImage);
			if(rightButtoImg != null){
				rightButton.setImageDrawable(rightButtoImg);
				rightButton.setVisibility(View.VISIBLE);
				rightTextView.setVisibility(View.INVISIBLE);
			}
			
			// Falls back to the dark gray color resource when headBackground is unset.
			view.setBackgroundColor(typedArray.getColor(R.styleable.TornerenHeadView_headBackground,
					getResources().getColor(R.color.torneren_drak_gray)));
			
			// The typed array must be recycled once all attributes are read.
			typedArray.recycle();
		}
	}
	public void setTitleClickListener(OnClickListener listener) {
		// One listener goes to all six clickable views, so it must tell them apart by the view it
		// receives, for example by its id.
		setLeftClickListener(listener);
		setCenterClickListener(listener);
		setRightClickListener(listener);
	}
	
	public void setLeftClickListener(OnClickListener listener) {
		leftTextView.setOnClickListener(listener);
		leftButton.setOnClickListener(listener);
		leftButton2.setOnClickListener(listener);
	}
	
	public void setRightClickListener(OnClickListener listener) {
		rightTextView.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
	}
	
	public void setCenterClickListener(OnClickListener listener) {
		titleTextView.setOnClickListener(listener);
	}

	public void setCenterTextDrawableRight(int drawableRight){
		// Takes a drawable resource id; 0 removes the right-hand drawable.
		titleTextView.setCompoundDrawablesWithIntrinsicBounds( 0,0, drawableRight, 0);
	}
	
	public void setLeftStr(String strLeft){
		leftButton.setVisibility(View.INVISIBLE);
		leftTextView.setText(strLeft);
		leftTextView.setVisibility(View.VISIBLE);
	}
	
	public void setLeftProgressVisible(boolean bVisible){
		// Showing the spinner hides both the left text and the left button. Hiding it again does
		// not restore them, so callers re-show one with setLeftImageShown or a left setter.
		if(bVisible){
			setLeftDetialVisible(View.INVISIBLE);
		}
		leftProgress.setVisibility(bVisible?View.VISIBLE:View.INVISIBLE);
	}
	
	public void setLeftImageViewVisiable(boolean bVisble){
		// Changes only the button; the left text keeps its state.
		leftButton.setVisibility(bVisble?View.VISIBLE:View.INVISIBLE);
	}
	
	public void setLeftStr(int resId){
		leftButton.setVisibility(View.INVISIBLE);
		leftTextView.setText(resId);
		leftTextView.setVisibility(View.VISIBLE);
	}
	
	public void setLeftImageResource(int resId){
		leftButton.setVisibility(View.VISIBLE);
		leftTextView.setVisibility(View.INVISIBLE);
		leftButton.setImageResource(resId);
	}
	
	public void setLeftImageDrawable(Drawable drawable){
		leftButton.setVisibility(View.VISIBLE);
		leftTextView.setVisibility(View.INVISIBLE);
		leftButton.setImageDrawable(drawable);
	}
	
	public void setRightImageResoure(int resId){
		rightButton.setVisibility(View.VISIBLE);
		rightTextView.setVisibility(View.INVISIBLE);
		rightButton.setImageResource(resId);
	}
	
	public void setRightImageDrawable(Drawable drawable){
		rightButton.setVisibility(View.VISIBLE);
		rightTextView.setVisibility(View.INVISIBLE);
		rightButton.setImageDrawable(drawable);
	}
	
	public void setRightStr(int resId){
		rightButton.setVisibility(View.INVISIBLE);
		rightTextView.setText(resId);
		rightTextView.setVisibility(View.VISIBLE);
	}
	public void setRightStr(String resIdStr){
		rightButton.setVisibility(View.INVISIBLE);
		rightTextView.setText(resIdStr);
		rightTextView.setVisibility(View.VISIBLE);
	}
	
	public void setRightTextMinSzie(int size){
		rightTextView.setMinTextSize(size);
	}
	
	public void setRightStrColor(int res){
		// Takes a color value, unlike setRightTextColor, which takes a color resource id.
		rightTextView.setTextColor(res);
	}

	public void setRightStrBg(int res){
		rightTextView.setBackgroundResource(res);
	}

	public void setRightTvEnable(boolean enable){
		rightTextView.setEnabled(enable);
	}
	
	public void setCenterStr(int resId){
		titleTextView.setText(resId);
	}
	public void setCenterStr(String title){
		titleTextView.setText(title);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch stops taps on the bar's empty space from reaching views beneath
		// it. Child views still get the first chance at their own clicks.
		return true;
	}
	
	public void setLeftImageShown(boolean isShown){
		// Always shows exactly one of the left button and the left text, so hiding the image
		// brings the text back.
		if(isShown){
			leftButton.setVisibility(View.VISIBLE);
			leftTextView.setVisibility(View.INVISIBLE);
		}else{
			leftButton.setVisibility(View.INVISIBLE);
			leftTextView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setLeftTextViewBg(int resId){
		leftTextView.setBackgroundResource(resId);
	}

	public void setRightTextViewBg(int resId){
		rightTextView.setBackgroundResource(resId);
	}

	/**
	 * Applies the same visibility constant (VISIBLE, INVISIBLE or GONE) to both left views at
	 * once, so it can hide the whole slot.
	 */
	public void setLeftDetialVisible(int iVisble){
		leftButton.setVisibility(iVisble);
		leftTextView.setVisibility(iVisble);
	}
	public void setRightDetialVisible(int iVisble){
		rightTextView.setVisibility(iVisble);
		rightButton.setVisibility(iVisble);
	}
	
	public void setRightTextColor(int colorResid){
		// Resolves a color resource id here, so pass R.color values, not ARGB ints.
		rightTextView.setTextColor(getResources().getColor(colorResid));
	}

	public void setRightClickable(boolean clickable) {
		// setOnClickListener marks a view clickable again. Call this after setRightClickListener
		// or setTitleClickListener for a disabled state to hold.
		rightTextView.setClickable(clickable);
		rightButton.setClickable(clickable);
	}

	public void setRightTextTag(int tag){
		// Stored as a boxed Integer; a listener that receives the right text view can read it back
		// with getTag.
		rightTextView.setTag(tag);
	}

	public void setLeftTextSingleLine(){
		leftTextView.setSingleLine();
	}

	public void setLeftImageLevel(int level){
		// Selects a level in the button's drawable, which matters for level-list drawables.
		leftButton.setImageLevel(level);
	}

}
