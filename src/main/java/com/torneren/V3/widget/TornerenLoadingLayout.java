/*
 * Status panel that shows either a progress bar or an empty/error area, switched by showLoading
 * and showEmpty. The error area holds an image, a first tip line and an optional second line. The
 * single-text methods make the second line INVISIBLE, while the two-id methods fill it and show
 * it. XML attributes set the default error text, the empty image and an optional loading tip, and
 * isLoading and isEmptyShown read back which side is visible.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;

public class TornerenLoadingLayout extends RelativeLayout{
	private ProgressBar progressBar;
	private RelativeLayout emptyLayout;
	private TextView errorTips;
	private TextView errorTips2;
	private ImageView errorImage;
	
	public TornerenLoadingLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}
	
	public TornerenLoadingLayout(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public TornerenLoadingLayout(Context context){
		this(context, null);
	}
	
	private void initAttrs(Context context, AttributeSet attrs){
		View progressLayout = inflate(context, R.layout.view_loading_layout, this);
		progressBar = ViewUtil.findView(progressLayout, R.id.loading_progress_bar);
		
		emptyLayout = ViewUtil.findView(progressLayout, R.id.layout_empty);

		// Kept as a local, so the loading tip can only be set through the loadingTipsText
		// attribute.
		TextView laodingTips = ViewUtil.findView(progressLayout, R.id.loading_tips);
		errorTips = ViewUtil.findView(progressLayout, R.id.loading_error_tips);
		errorTips2 = ViewUtil.findView(progressLayout, R.id.loading_error_tips_2);
		errorImage = ViewUtil.findView(progressLayout, R.id.loading_error_image);
		
		if(attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.loadingView);
			String str = typedArray.getString(R.styleable.loadingView_loadingErrorText);
			// A missing or empty loadingErrorText falls back to the default load-error string.
			// This default is applied only when the view has attributes.
			if(StringUtils.isEmpty(str)){
				errorTips.setText(R.string.torneren_load_error_tips);
			}else{
				errorTips.setText(str);
			}

			Drawable emptyLayoutDrawable = typedArray.getDrawable(R.styleable.loadingView_loadingEmptyImage);
			// Without loadingEmptyImage, the image keeps its layout visibility.
			if(emptyLayoutDrawable != null){
				errorImage.setBackgroundDrawable(emptyLayoutDrawable );
				errorImage.setVisibility(View.VISIBLE);
			}
			
			str = typedArray.getString(R.styleable.loadingView_loadingTipsText);
			if(StringUtils.isEmpty(str)){
				laodingTips.setVisibility(View.GONE);
			}else{
				laodingTips.setText(str);
				laodingTips.setVisibility(View.VISIBLE);
			}

			typedArray.recycle();
		}
	}

	public void setErrorImageResource(int iResourceId){

		// Any id of 0 or below hides the image, so setErrorImageResource(0) removes it. Otherwise
		// the id becomes the image's background, not its source.
		if(iResourceId <= 0){
			errorImage.setVisibility(View.GONE);
		}else{
			errorImage.setVisibility(View.VISIBLE);
			errorImage.setBackgroundResource(iResourceId);
		}
	}

	public void setErrorTipsResource(int resourceId){
		errorTips.setText(resourceId);
		// INVISIBLE hides the second line while keeping its layout space.
		errorTips2.setVisibility(View.INVISIBLE);
	}
	
	public void setErrorTipsResource(String errorMsg){
		errorTips.setText(errorMsg);
		errorTips2.setVisibility(View.INVISIBLE);
	}
	
	public void setErrorTexts(int errorResId, int errorResId2) {
		errorTips.setText(errorResId);
		errorTips2.setText(errorResId2);
		errorTips2.setVisibility(View.VISIBLE);
	}
	
	public void showLoading(){
		// The two sides are always switched together, so after showLoading or showEmpty exactly
		// one of isLoading and isEmptyShown is true.
		progressBar.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
	}
	
	
	public void showErrorWithListener(View.OnClickListener listener){
		// Giving the area a listener also makes it clickable; call setErrorViewClickable(false)
		// afterwards to ignore taps.
		showEmpty();
		setErrorViewClickListener(listener);
	}
	
	public void showEmpty() {
		progressBar.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}
	
	public void showErrorTipsResource(int resourceId){
		// Shows the error side first, then replaces its text and hides the second line.
		showEmpty();
		setErrorTipsResource(resourceId);
	}
	
	public void showErrorTips(String errorMsg){
		showEmpty();
		setErrorTipsResource(errorMsg);
	}
	
	public void showErrorTexts(int errorResId, int errorResId2) {
		showEmpty();
		setErrorTexts(errorResId, errorResId2);
	}
	
	public boolean isEmptyShown() {
		return emptyLayout.getVisibility() == View.VISIBLE;
	}
	
	public boolean isLoading() {
		return progressBar.getVisibility() == View.VISIBLE;
	}
	
	public void setErrorViewClickListener(View.OnClickListener listener){
		emptyLayout.setOnClickListener(listener);
	}
	
	public void setErrorViewClickable(boolean isClickable){
		emptyLayout.setClickable(isClickable);
	}
}
