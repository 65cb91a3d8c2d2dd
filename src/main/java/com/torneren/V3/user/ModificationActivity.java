/*
 * Edits one text value and saves it with a GET request built from intent extras: EXTRA_HOST gives
 * the path, EXTRA_DATA gives fixed query pairs and EXTRA_KEY gives the parameter name. A
 * TextWatcher trims the input to a weighted length of 30, where each char from 0x0080 up counts
 * twice. The right head button starts SaveTask. On server code 0, the value is stored under
 * EXTRA_PREF_KEY in UserPrefs, RESULT_OK is set and the screen closes.
 */
package com.torneren.V3.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.net.HttpClient;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ModificationActivity extends TornerenBaseActivity implements View.OnClickListener {
    /**
     * onCreate reads these keys from the intent extras, so callers must supply an extras bundle.
     */
    public static final String EXTRA_HOST = "mHost";
    public static final String EXTRA_PREF_KEY = "pref_key";
    public static final String EXTRA_KEY = "mKey";
    public static final String EXTRA_VALUE = "mValue";
    /**
     * A comma-separated list that alternates names and values; "a,1,b,2" becomes a=1&b=2 ahead of
     * the edited key, with the values appended as given.
     */
    public static final String EXTRA_DATA = "extra";
    public static final String EXTRA_CAN_BE_NULL = "canBeNull";
    public static final String EXTRA_TITLE = "mTitle";
    public static final String EXTRA_RESULT = "result";
    private EditText inputEdit;
    private ConfirmLoadingDialog loadingDialog;
    private String hostPath;
    private boolean canBeNull;
    private String key;
    private String value;
    private String title;
    private String extra;
    private String prefKey;
    private SaveTask saveTask;
    /**
     * A snapshot of the input taken when saving starts; both the request and the UserPrefs write
     * use it instead of the live text.
     */
    private String saveValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_modification);
        Bundle bundle = getIntent().getExtras();
        hostPath = bundle.getString(EXTRA_HOST);
        key = bundle.getString(EXTRA_KEY);
        value = bundle.getString(EXTRA_VALUE);
        title = bundle.getString(EXTRA_TITLE);
        canBeNull = bundle.getBoolean(EXTRA_CAN_BE_NULL, false);
        extra = bundle.getString(EXTRA_DATA);
        prefKey = bundle.getString(EXTRA_PREF_KEY);
        initViews();
    }

    private void initViews() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setCenterStr(title);
        headView.setRightClickListener(this);
        headView.setLeftClickListener(this);
        inputEdit = (EditText) findViewById(R.id.et_input_modification);
        inputEdit.requestFocus();
        if (!StringUtils.isEmpty(value)) {
            inputEdit.setText(value);
            inputEdit.setSelection(value.length());
        }

        // Puts the cursor at the end whether or not a value was prefilled.
        int currentPos = inputEdit.getText().toString().length();
        inputEdit.setSelection(currentPos);
        // Added after setText, so the prefilled value is never trimmed.
        inputEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
            case R.id.head_left_tv:
                finish();
                break;
            case R.id.head_right_button:
            case R.id.head_right_tv:
                // Empty input is rejected only when EXTRA_CAN_BE_NULL was false, which is the
                // default.
                if(!canBeNull && inputEdit.getText().length() == 0) {
                    TopToast.showMessageRes(R.string.user_tip_inputNotNull, false);
                } else {
                    startSave();
                    showLoading();
                }
                break;
            default:
                break;
        }
    }

    private void startSave() {
        // A second click cancels the earlier request, whose onPostExecute then never runs.
        if(saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        saveValue = inputEdit.getText().toString();
        saveTask = new SaveTask();
        AsyncTaskCompat.executeParallel(saveTask);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onPostExecute from working on a destroyed activity.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        hideLoading();
        super.onDestroy();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        private int maxLength = 30;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // While the weighted length exceeds maxLength, the char before the cursor is deleted
            // and the cursor moves back, stopping at 0. For example, 29 ASCII chars plus two wide
            // chars pasted at the end weigh 33; one pass leaves 31 and a second leaves 29.
            int selStart = inputEdit.getSelectionStart();
            int selEnd = inputEdit.getSelectionEnd();
            // The listener is removed around setText so that this edit does not call back into
            // afterTextChanged.
            inputEdit.removeTextChangedListener(textWatcher);
            if (!StringUtils.isEmpty(inputEdit.getText().toString())) {
                while (measureLength(s.toString()) > maxLength && selStart > 0) {
                    s.delete(selStart - 1, selEnd);
                    selStart--;
                    selEnd--;
                }
            }
            inputEdit.setText(s);
            inputEdit.setSelection(selStart);
            inputEdit.addTextChangedListener(textWatcher);
        }
    };

    /**
     * 获得字符串的英文长度
     */
    private int measureLength(String str) {
        // Each char at 0x0080 or above adds 2 and every other char adds 1, so "ab" gives 2 and two
        // chars above 0x0080 give 4.
        char[] buffer = str.toCharArray();
        int nameLength = 0;
        for (int i = 0; i < buffer.length; i++) {
            if((buffer[i] >= 0x2E80 && buffer[i] <= 0xFE4F) || (buffer[i] >= 0xA13F && buffer[i] <= 0xAA40) || (buffer[i] >= 0x0080)) {
                nameLength += 2;
            } else {
                nameLength++;
            }
        }
        return nameLength;
    }

    private HttpResult requestUpdate() {
        StringBuilder url = new StringBuilder();
        // Appends hostPath to the fixed base URL, and only saveValue is URL-encoded as UTF-8; an
        // encoding failure returns null, which SaveTask handles like a network failure.
        url.append("https://api.dashcam.example/").append(hostPath).append("?");
        boolean flag = false;
        if(!StringUtils.isEmpty(extra)) {
            String[] ex = extra.split(",");
            for(int i = 0; i < ex.length; i += 2) {
                if(i != 0) {
                    url.append("&");
                }
                url.append(ex[i]).append("=").append(ex[i + 1]);
                flag = true;
            }
        }
        // The separator is needed only when extra pairs were written, so the edited key follows
        // them.
        if(flag) {
            url.append("&");
        }
        String v = null;
        try {
            v = URLEncoder.encode(saveValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        url.append(key).append("=").append(v);
        return HttpClient.getInstance().get(url.toString());
    }

    /**
     * Runs requestUpdate in the background and handles the result on the main thread.
     */
    private class SaveTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... params) {
            return requestUpdate();
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            super.onPostExecute(httpResult);
            hideLoading();
            String msg = getString(R.string.toast_net_work_disconnect);
            if (httpResult != null) {
                // On code 0, any server message is shown and the value is written locally before
                // the caller gets RESULT_OK.
                if (httpResult.getCode() == 0) {
                    if (!StringUtils.isEmpty(httpResult.getMsg())) {
                        TopToast.showMessage(httpResult.getMsg(), true);
                    }
                    UserPrefs.writeValue(ModificationActivity.this, prefKey, saveValue);
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                else if(!StringUtils.isEmpty(httpResult.getMsg())) {
                    msg = httpResult.getMsg();
                }
            }
            // Failures, including a null result, show msg only while CCGlobal.isOffLineMode is
            // true.
            if (CCGlobal.isOffLineMode == true) {
                TopToast.showMessage(msg, false);
            }
        }
    }

}
