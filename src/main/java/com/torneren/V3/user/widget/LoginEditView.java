/*
 * Composite login form inflated from one layout: account and password fields inside floating-hint
 * input layouts, a submit button, an optional bottom row with left and right text links, and a
 * tips line that can stand in for the inputs. Texts come from XML attributes at construction or
 * from setters, where each resource-id form resolves the string and delegates to the CharSequence
 * form. One click listener serves the button and both bottom links, so the caller tells them apart
 * by view. setLoginTipsText and resetInputs switch between showing the tips and showing the
 * inputs.
 */
package com.torneren.V3.user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;

public class LoginEditView extends RelativeLayout {

	private TextInputLayout accountLayout;
	private TextInputLayout passwordLayout;
	private TextInputEditText accountEdit;
	private TextInputEditText passwordEdit;
	private Button submitButton;
	private View bottomLayout;
	private TextView bottomLeftText;
	private TextView bottomRightText;
	private TextView loginTipsText;

	public LoginEditView(Context context) {
		this(context, null);
	}
	public LoginEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * initViews must come first, because the attribute setters write into the child views it looks
	 * up.
	 */
	public LoginEditView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
		applyAttributes(context, attrs);
	}

	private void initViews(Context context) {
		View rootView = View.inflate(context, R.layout.view_login_edit, this);
		accountLayout = ViewUtil.findView(rootView, R.id.account_input_layout);
		passwordLayout = ViewUtil.findView(rootView, R.id.password_input_layout);
		// The edit texts are searched inside their own input layouts rather than from the root.
		accountEdit = ViewUtil.findView(accountLayout, R.id.edit_account);
		passwordEdit = ViewUtil.findView(passwordLayout, R.id.edit_password);
		submitButton = ViewUtil.findView(rootView, R.id.edit_submit_button);
		bottomLayout = ViewUtil.findView(rootView, R.id.edit_bottom_layout);
		bottomLeftText = ViewUtil.findView(bottomLayout, R.id.edit_bottom_left);
		bottomRightText = ViewUtil.findView(bottomLayout, R.id.edit_bottom_right);
		loginTipsText = ViewUtil.findView(rootView, R.id.login_tips);
	}

	/**
	 * Only positive resource ids are applied; a missing attribute yields 0 and keeps the layout
	 * default. Setting either bottom text this way also makes the bottom row visible.
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoginEditView);
			int accountHintId = ta.getResourceId(R.styleable.LoginEditView_login_accountHint, 0);
			if (accountHintId > 0) {
				setAccountHintText(accountHintId);
			}
			int passwordHintId = ta.getResourceId(R.styleable.LoginEditView_login_passwordHint, 0);
			if (passwordHintId > 0) {
				setPasswordHintText(passwordHintId);
			}
			int submitButtonId = ta.getResourceId(R.styleable.LoginEditView_login_submitText, 0);
			if (submitButtonId > 0) {
				setSubmitButtonText(submitButtonId);
			}
			int leftTextId = ta.getResourceId(R.styleable.LoginEditView_login_bottomLeft, 0);
			if (leftTextId > 0) {
				setBottomLeftText(leftTextId);
			}
			int rightTextId = ta.getResourceId(R.styleable.LoginEditView_login_bottomRight, 0);
			if (rightTextId > 0) {
				setBottomRightText(rightTextId);
			}
			ta.recycle();
		}
	}

	public void setViewsOnClickListener(OnClickListener listener) {
		submitButton.setOnClickListener(listener);
		bottomLeftText.setOnClickListener(listener);
		bottomRightText.setOnClickListener(listener);
	}

	public void setSubmitButtonText(int value) {
		setSubmitButtonText(getResources().getString(value));
	}

	public void setSubmitButtonText(CharSequence value) {
		submitButton.setText(value);
	}

	public void setAccountHintText(int value) {
		// Uses getText, keeping any styling in the resource, while the other int setters use
		// getString.
		setAccountHintText(getResources().getText(value));
	}

	public void setAccountHintText(CharSequence value) {
		accountLayout.setHint(value);
	}

	public void setPasswordHintText(int value) {
		setPasswordHintText(getResources().getString(value));
	}

	public void setPasswordHintText(CharSequence value) {
		passwordLayout.setHint(value);
	}

	public void setBottomLayoutVisible(boolean visible) {
		setBottomLayoutVisible(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
	 */
	public void setBottomLayoutVisible(int visibility) {
		bottomLayout.setVisibility(visibility);
	}

	public void setBottomLeftText(int id) {
		setBottomLeftText(getResources().getString(id));
	}

	/**
	 * Setting any text, even an empty one, forces the whole bottom row visible; the right-side
	 * setter does the same.
	 */
	public void setBottomLeftText(CharSequence value) {
		bottomLeftText.setText(value);
		setBottomLayoutVisible(true);
	}

	public void setBottomRightText(int id) {
		setBottomRightText(getResources().getString(id));
	}

	public void setBottomRightText(CharSequence value) {
		bottomRightText.setText(value);
		setBottomLayoutVisible(true);
	}

	public void setLoginTipsText (int id) {
		setLoginTipsText(getResources().getString(id));
	}

	/**
	 * A null or empty value is ignored and the current state stays. Otherwise the inputs become
	 * INVISIBLE rather than GONE, so they keep their space and the form does not shift.
	 */
	public void setLoginTipsText(CharSequence value) {
		if (!TextUtils.isEmpty(value)) {
			loginTipsText.setText(value);
			loginTipsText.setVisibility(View.VISIBLE);
			accountLayout.setVisibility(View.INVISIBLE);
			passwordLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reverses setLoginTipsText and clears both fields.
	 */
	public void resetInputs() {
		accountLayout.setVisibility(View.VISIBLE);
		passwordLayout.setVisibility(View.VISIBLE);
		loginTipsText.setVisibility(View.INVISIBLE);
		accountEdit.setText("");
		passwordEdit.setText("");
	}

	/**
	 * Only clickability changes; a later setOnClickListener on the button makes it clickable
	 * again, since Android sets clickable when a listener is attached.
	 */
	public void setSubmitClickable(boolean clickable) {
		submitButton.setClickable(clickable);
	}

	public String getAccountText() {
		return accountEdit.getText().toString();
	}

	public String getPasswordText() {
		return passwordEdit.getText().toString();
	}
}
