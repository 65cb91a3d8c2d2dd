/*
 * A bottom-anchored option list dialog that shows string options, optionally with one checked, and
 * reports a new choice to a SettingCallback. Its adapter is created in onCreate, which runs on the
 * first show(), so callers must call show() before showWithSelection or showOptions; until then
 * the setters silently do nothing. The caller's currentValue is stored and handed back unchanged
 * with the chosen index.
 */
package com.torneren.V3.more.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.DeviceInfoUtils;

public class PortraitSettingDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView listView;

    private SettingOptionAdapter optionAdapter;

    private Context context;

    private SettingCallback listener;
    /**
     * Caller-supplied value passed back in onOptionSelected; clicks never change it.
     */
    private int selectedValue;

    public PortraitSettingDialog(Context context) {
        this(context, R.style.portrait_set_dialog);
    }

    public PortraitSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_portrait_setting);

        TextView cancelView = (TextView) findViewById(R.id.por_set_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Starts with no items; setOptions fills it after the dialog is shown.
        optionAdapter = new SettingOptionAdapter(context, null);
        listView = (ListView) findViewById(R.id.por_set_list);
        listView.setAdapter(optionAdapter);
        listView.setOnItemClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Sizes the dialog to the full screen width and its content height, anchored to the
        // bottom.
        layoutParams.width = DeviceInfoUtils.getScreenWidth(context);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
    }

    private void setSelectedIndex(int selectIndex) {
        if (optionAdapter != null) {
            optionAdapter.setSelectedIndex(selectIndex);
            optionAdapter.notifyDataSetChanged();
        }
    }

    private void setOptions(String[] values) {
        if (optionAdapter != null) {
            optionAdapter.setItems(values);
            optionAdapter.notifyDataSetChanged();
        }
    }

    private void setCheckable(boolean checkable) {
        if (optionAdapter != null) {
            optionAdapter.setCheckable(checkable);
            optionAdapter.notifyDataSetChanged();
        }
    }

    private void setCurrentValue(int value) {
        selectedValue = value;
    }

    /**
     * Checkable mode: the row at selectIndex is checked and picking another row reports it.
     */
    public void showWithSelection(String[] values, int currentValue, int selectIndex) {
        bindOptions(values, currentValue, true, selectIndex);
    }

    /**
     * Plain list mode: no row is checked, currentValue is -1, and taps only close the dialog.
     */
    public void showOptions(String[] values) {
        bindOptions(values, -1, false, -1);
    }

    private void bindOptions(String[] values, int currentValue, boolean checkable, int selectIndex) {
        setCurrentValue(currentValue);
        setOptions(values);
        setCheckable(checkable);
        if (checkable) {
            setSelectedIndex(selectIndex);
        } else {
            setSelectedIndex(-1);
        }
    }

    public void setListener(SettingCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The callback fires only in checkable mode and only for a different row. For example,
        // with row 2 checked, tapping row 2 just dismisses, while tapping row 0 checks it and
        // reports index 0. Every tap dismisses.
        if (optionAdapter.isCheckable() && optionAdapter.getSelectedIndex() != position) {
            setSelectedIndex(position);
            if (listener != null) {
                listener.onOptionSelected(position, selectedValue);
            }
        }
        dismiss();
    }
}
