/*
 * A base fragment for the settings pages hosted in MoreSettingActivity. It refreshes the page
 * whenever the fragment resumes or becomes visible, and routes Handler messages to subclasses. It
 * also provides helpers to show a value from a string array and to pick one through a shared
 * PortraitSettingDialog. Subclasses supply refresh and onHandleMessage, and override
 * onOptionSelected to react to dialog choices.
 */
package com.torneren.V3.more.setting;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.widget.TornerenSettingItemView;
import com.torneren.V3.widget.TopToast;

public abstract class SettingItemFragment extends BaseFragment implements View.OnClickListener,
        SettingCallback {

    private PortraitSettingDialog settingDialog;

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
     * onHandleMessage runs on that thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandleMessage(msg);
        }
    };

    protected abstract void onHandleMessage(Message msg);

    protected abstract void refresh();

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only while attached; both this and onResume can fire for the same appearance,
        // so refresh is called twice then.
        if (isVisibleToUser && isAdded()) {
            refresh();
        }
    }

    protected void showPage(int page) {
        // The cast requires the host to be MoreSettingActivity; any other host throws
        // ClassCastException.
        MoreSettingActivity activity = (MoreSettingActivity) getActivity();
        if (activity != null) {
            activity.showPage(page);
        }
    }

    protected void showResultToast(boolean success) {
        TopToast.showMessageRes(success ? R.string.toast_set_success : R.string.toast_set_fail, success);
    }

    protected void bindItemValue(TornerenSettingItemView itemView, int arrayId, int index) {
        setItemValue(itemView, getResources().getStringArray(arrayId), index);
    }

    protected void setItemValue(TornerenSettingItemView itemView, String[] array, int index) {
        // An out-of-range or negative index, or an empty array, shows an empty value. For example,
        // index 3 on a three-entry array shows "".
        if (!CommonUtil.isArrayEmpty(array) && index >= 0 && index < array.length) {
            itemView.setSettingItemValue(array[index]);
        } else {
            itemView.setSettingItemValue("");
        }
    }

    protected void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void showOptionDialog(int arrayId, int currentValue, int selectIndex) {
        showOptionDialog(getResources().getStringArray(arrayId), currentValue, selectIndex);
    }

    protected void showOptionDialog(String[] array, int currentValue, int selectIndex) {
        // Hides any top toast so it does not sit over the dialog.
        TopToast.dismiss();
        ensureSettingDialog();
        // show() must come first because the dialog builds its adapter in onCreate; binding
        // earlier would be dropped.
        settingDialog.show();
        settingDialog.showWithSelection(array, currentValue, selectIndex);
    }

    /**
     * Creates the dialog once per fragment with this fragment as its callback, so choices come
     * back to onOptionSelected.
     */
    private void ensureSettingDialog() {
        if (settingDialog == null) {
            settingDialog = new PortraitSettingDialog(getActivity());
            settingDialog.setListener(this);
        }
    }

    @Override
    public void onOptionSelected(int index, int value) {
    }

    @Override
    public void onNameChanged(String name, String value) {
    }

}
