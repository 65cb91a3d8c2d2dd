/*
 * Edits one user attribute named by the caller, which passes a SerializableMap under "params" with
 * the title, attribute name, current value, endpoint and UserPrefs key. The text box caps input at
 * a width of 30, where characters from U+0080 upward count as two. Saving URL-encodes the text and
 * sends the attribute and value through RelationApi.requestUc on a background task. On code 0 the
 * unencoded text is written to UserPrefs under the save key, RESULT_OK is set and the screen
 * closes.
 */
package com.torneren.V3.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.relation.RelationApi;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.SerializableMap;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 编辑用户信息
 */
public class UserInfoEditActivity extends TornerenBaseActivity implements View.OnClickListener {

    // 标题
    public static final String TITLE_KEY = "edit.activity_title";
    // 要编辑属性名称，如nick
    public static final String ATTR_KEY = "edit.attr";
    // 要编辑原始属性值
    public static final String VALUE_KEY = "edit.value";
    // 编辑请求接口
    public static final String URL_KEY = "edit.url";
    // UserPrefs中对应的属性名
    public static final String SAVE_KEY = "edit.saveKey";
    // 编辑框
    private EditText inputView;

    /**
     * Null when the intent had no usable map; readParams has then already called finish().
     */
    private Map<String, String> params;
    private ConfirmLoadingDialog loadingDialog;

    private SaveInfoTask saveTask;
    /**
     * Text captured when saving starts; it is sent URL-encoded and stored unencoded on success.
     */
    private String saveValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_modification);
        readParams();
        // Without params the views are not set up, so nothing touches inputView while the activity
        // closes.
        if (params == null) {
            return;
        }
        initViews();
    }

    private void readParams() {
        SerializableMap maps = (SerializableMap) getIntent().getSerializableExtra("params");
        if (maps != null) {
            params = maps.getMap();
        }
        if (maps == null || params == null) {
            finish();
        }
    }

    private void initViews() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setCenterStr(params.get(TITLE_KEY));
        headView.setRightClickListener(this);
        headView.setLeftClickListener(this);
        inputView = (EditText) this.findViewById(R.id.et_input_modification);
        inputView.requestFocus();
        String value = params.get(VALUE_KEY);
        if (!StringUtils.isEmpty(value)) {
            inputView.setText(value);
            inputView.setSelection(value.length());
        }
        // Added only after the initial text is set, so that text is not passed through the width
        // limit.
        inputView.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        // The limit is in charWidth units, not characters: 30 ASCII letters or 15 CJK characters.
        private int maxLength = 30;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While the width is over the limit, the character just before the cursor is deleted
            // and the cursor moves back, so the newest input is what goes. For example, 15 CJK
            // characters (width 30) plus one more typed at the end give 32, and one pass deletes
            // it, bringing the width back to 30. The listener is removed around setText so the
            // change does not call this method again.
            int selectionStart = inputView.getSelectionStart();
            int selectionEnd = inputView.getSelectionEnd();
            inputView.removeTextChangedListener(textWatcher);
            if (!StringUtils.isEmpty(inputView.getText().toString())) {
                // The selectionStart > 0 condition ends the loop once nothing is left before the
                // cursor, even if the text is still too wide.
                while (charWidth(s.toString()) > maxLength && selectionStart > 0) {
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }

            }
            inputView.setText(s);
            inputView.setSelection(selectionStart);
            inputView.addTextChangedListener(textWatcher);
        }

        /**
         * 计算输入文字的宽度，非ASCII字符计为2
         * @param s
         * @return 宽度
         */
        private int charWidth(String s) {
            // Any character from U+0080 upward counts 2 and the rest count 1; for example, two
            // ASCII letters plus two CJK characters give 1+1+2+2 = 6.
            char[] chars = s.toCharArray();
            int length = 0;
            for (int i = 0; i < chars.length; i++) {
                if ((chars[i] >= '\u2E80' && chars[i] <= '\uFE4F') // 中日朝(CJK统一表意文字)
                        || (chars[i] >= '\uA13F' && chars[i] <= '\uAA40')
                        || chars[i] >= '\u0080') { //中文,韩日扩展
                    length += 2;
                } else {
                    length += 1;
                }
            }
            return length;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.head_right_tv:
                // Empty input is refused with a toast; otherwise the save starts and the loading
                // dialog stays up until the task ends.
                if (inputView.getText().length() == 0) {
                    TopToast.showMessageRes(R.string.user_tip_inputNotNull, false);
                    return;
                }
                saveInput();
                showLoading();
                break;
            default:
                break;
        }
    }

    private void saveInput() {
        // Any earlier save is cancelled first, so only the newest request's result is acted on.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        saveValue = inputView.getText().toString();
        saveTask = new SaveInfoTask();
        AsyncTaskUtils.execute(saveTask, new Void[0]);
    }

    /**
     * 显示加载框
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * 隐藏加载框
     */
    private void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps onPostExecute from running against a destroyed activity.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        hideLoading();
        super.onDestroy();
    }

    private HttpResult requestSave() {
        // 输入的值
        String value;
        try {
            // A failed encoding returns null, which onPostExecute treats as a failure with no
            // toast and no close.
            value = URLEncoder.encode(saveValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return RelationApi.requestUc(params.get(URL_KEY), params.get(ATTR_KEY),
                value);
    }

    private class SaveInfoTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... params) {
            return requestSave();
        }

        // 结束
        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            hideLoading();
            // Only code 0 saves the value and closes the screen. Any server message is toasted
            // either way, marked as success only when the code is 0.
            if (result != null && result.getCode() == 0) {
                // 保存输入的值
                UserPrefs.writeValue(UserInfoEditActivity.this, params.get(SAVE_KEY), saveValue);
                setResult(RESULT_OK);
                finish();
            }
            if (result != null && !StringUtils.isEmpty(result.getMsg())) {
                TopToast.showMessage(result.getMsg(), result.getCode() == 0);
            }
        }
    }
}
