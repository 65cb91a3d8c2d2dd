/*
 * Small picker dialog that shows one list of option labels, reports the index where the user stops
 * scrolling together with an option code, and then closes. Its views exist only after onCreate,
 * which runs on the first show. So setPosition and setListener may be called earlier, but
 * setTitleText, setContentBackground and setup need a shown dialog. setup must be called on every
 * show, since dismiss unregisters the picker listeners.
 */
package com.torneren.V3.recorder2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.V3ContextWrapper;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.pickerview.NumberPickerView;

public class ShortcutSettingDialog extends Dialog implements NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangedListener {
    private NumberPickerView picker;
    private TextView titleView;
    private View contentView;
    /**
     * Caller-chosen code passed back unchanged in onSelected, so one listener can tell which
     * option was picked.
     */
    private int optionCode;

    private OnShortcutSelectedListener listener;

    public ShortcutSettingDialog(@NonNull Context context) {
        this(context, R.style.transparent_dialog);
    }

    public ShortcutSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_shortcut_setting);
        contentView = ViewUtil.findView(this, R.id.dialog_content);
        titleView = ViewUtil.findView(this, R.id.dialog_set_title);
        picker = ViewUtil.findView(this, R.id.picker);
        V3ContextWrapper.applyLocale(getContext());
    }

    /**
     * With END and BOTTOM gravity, x and y offset the window from the right and bottom screen
     * edges.
     */
    public void setPosition(int x, int y) {
        Window window = getWindow();
        window.setGravity(Gravity.END | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = x;
        lp.y = y;
        window.setAttributes(lp);
    }

    public void setListener(OnShortcutSelectedListener listener) {
        this.listener = listener;
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setContentBackground(int resId) {
        contentView.setBackgroundResource(resId);
    }

    public void setup(int titleRes, String[] values, int optionCode, int selectedIndex) {
        setTitleText(titleRes);
        picker.refreshDisplayedValues(values);
        picker.setPickedIndexRelativeToMin(selectedIndex);
        picker.setOnScrollListener(this);
        picker.setOnValueChangedListener(this);
        this.optionCode = optionCode;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // picker is null if the dialog was never shown; clearing its listeners stops picks from
        // being reported after closing.
        if (picker != null) {
            picker.setOnScrollListener(null);
            picker.setOnValueChangedListener(null);
        }
    }

    @Override
    public void onScrollStopped(NumberPickerView picker, int index) {
        // A pick is reported only when scrolling stops, and every stop closes the dialog; value
        // changes and scroll states are ignored.
        if (listener != null) {
            listener.onSelected(index, optionCode);
        }
        dismiss();
    }

    @Override
    public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {

    }

    @Override
    public void onScrolling(NumberPickerView picker, int scrollState) {

    }

    public interface OnShortcutSelectedListener {
        /**
         * index is the picked list position, and settingType is the optionCode given to setup.
         */
        void onSelected(int index, int settingType);
    }
}
