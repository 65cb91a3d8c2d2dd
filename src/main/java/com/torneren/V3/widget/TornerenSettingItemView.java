/*
 * One settings row: a name with an optional left icon, a tag image, and a trailing area chosen by
 * the itemType attribute. Type 0 shows the value area, 1 the toggle, 2 the value area without its
 * arrow and 3 a progress bar; any other type changes none of them. The other attributes set the
 * name and value texts and colors, the toggle state and the bottom line. The setters change the
 * value text and the toggle at run time.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;

public class TornerenSettingItemView extends RelativeLayout {
	private TextView nameText;
	private ImageView tagImage;//标签;
	private TextView valueText;
	private View valueContent;
	private ImageView crowImage;//箭头
	private ToggleButton toggle;
	private View bottomLine;
	private ProgressBar progressBar;
	
	public TornerenSettingItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs);
	}
	
	public TornerenSettingItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TornerenSettingItemView(Context context) {
		this(context,null);
	}


	private void initAttrs(Context context, AttributeSet attrs) {
		View view = inflate(context, R.layout.view_setting_item, this);
		nameText = ViewUtil.findView(view, R.id.setting_item_name);
		tagImage = ViewUtil.findView(view, R.id.setting_item_tag);
		valueText = ViewUtil.findView(view, R.id.setting_item_tips);
		valueContent = ViewUtil.findView(view, R.id.setting_value_content);
		toggle = ViewUtil.findView(view,R.id.setting_item_toggle);
		crowImage = ViewUtil.findView(view,R.id.setting_item_crow);
		bottomLine = ViewUtil.findView(view,R.id.setting_bottom_line);
		progressBar = ViewUtil.findView(view, R.id.setting_progress);

		if(attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.settingItem);

			String name = typedArray.getString(R.styleable.settingItem_itemName);
			// A missing itemName gives null, which setText shows as empty.
			nameText.setText(name);
			// 设置显示类型;
			int type = typedArray.getInt(R.styleable.settingItem_itemType, 0);
			if(type == 0){
				valueContent.setVisibility(View.VISIBLE);
			}else if(type == 1){
				toggle.setVisibility(VISIBLE);
			}else if(type == 2){
				valueContent.setVisibility(View.VISIBLE);
				crowImage.setVisibility(View.GONE);
			}else if(type == 3){
				progressBar.setVisibility(View.VISIBLE);
			}
			int isSelect = typedArray.getInt(R.styleable.settingItem_itemToggleChecked, 0);
			// Any positive itemToggleChecked value checks the toggle. This runs before any
			// listener can be attached, so no change callback fires.
			toggle.setChecked(isSelect>0?true:false);

			String tipStr = typedArray.getString(R.styleable.settingItem_itemValue);
			// A missing or empty itemValue keeps the layout's value text.
			if(!StringUtils.isEmpty(tipStr)){
				valueText.setText(tipStr);
			}
			
			// The name defaults to the white text color and the value to the gray one when those
			// attributes are unset.
			int nameColor = typedArray.getColor(R.styleable.settingItem_itemNameColor,
					getResources().getColor(R.color.torneren_text_white));
			nameText.setTextColor(nameColor);
			
			int valueColor = typedArray.getColor(R.styleable.settingItem_itemValueColor,
					getResources().getColor(R.color.torneren_text_gray));
			valueText.setTextColor(valueColor);

			int leftImageId = typedArray.getResourceId(R.styleable.settingItem_itemIcon, 0);
			// 0 means no itemIcon; otherwise the icon is drawn to the left of the name text.
			if(leftImageId > 0){
				nameText.setCompoundDrawablesWithIntrinsicBounds(leftImageId,0,0,0);
			}

			int tagImageId = typedArray.getResourceId(R.styleable.settingItem_itemTag, 0);
			if(tagImageId > 0){
				tagImage.setBackgroundResource(tagImageId);
			}

			boolean isNeedBottomLine = typedArray.getBoolean(R.styleable.settingItem_itemBottomLine, false);
			// Defaults to false, so the line is INVISIBLE unless itemBottomLine is true. Without
			// attributes it keeps its layout state.
			bottomLine.setVisibility(isNeedBottomLine?VISIBLE:View.INVISIBLE);

			typedArray.recycle();
		}
	}

	public void setOnItemClickListener(OnClickListener listener){
		// Sets the listener on the whole row, not on any child view.
		setOnClickListener(listener);
	}
	
	public void setSettingItemName(int nameResourceId){
		nameText.setText(nameResourceId);
	}
	
	public void setSettingItemValue(int valueResourcrId){
		// Unlike the String overload, this does not change visibility, so after
		// clearSettingItemValue the new text stays hidden.
		valueText.setText(valueResourcrId);
	}

	public void setSettingItemValueWithBg(int valueResourcrId,int bgResourceId){
		valueText.setText(valueResourcrId);
		valueText.setBackgroundResource(bgResourceId);
	}
	
	public void clearSettingItemValue(){
		// Empties and hides the value; getSettingItemValue then returns "".
		valueText.setText("");
		valueText.setVisibility(View.INVISIBLE);
	}
	
	public void setSettingItemValue(String valueStr){
		valueText.setText(valueStr);
		valueText.setVisibility(View.VISIBLE);
	}

	public String getSettingItemValue(){
		return valueText.getText().toString();
	}

	public void setToggleChecked(boolean checked) {
		// Like toggleChecked, this calls the checked-change listener when the state actually
		// changes.
		toggle.setChecked(checked);
	}
	public void setToggleBtnCheckedListener(CompoundButton.OnCheckedChangeListener listener){
		toggle.setOnCheckedChangeListener(listener);
	}

	public void toggleChecked(){
		toggle.toggle();
	}

	public boolean isToggleChecked(){
		return toggle.isChecked();
	}

	public void setBottonLineVisiable(int wisibale){
		bottomLine.setVisibility(wisibale);
	}
}
