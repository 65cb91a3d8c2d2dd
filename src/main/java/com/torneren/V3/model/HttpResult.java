/*
 * Holds a server reply as a numeric code, a subcode, a message and a raw data string. isSuccess
 * reads only the code, and showServerError turns the message and code into a toast for the user.
 */
package com.torneren.V3.model;

import android.content.Context;

import com.torneren.V3.R;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.alibaba.fastjson.JSONObject;

public class HttpResult {
    private int code;
    private int subcode;
    private String msg;
    /**
     * Kept as an unparsed string; callers decode it themselves.
     */
    private String data;

    public HttpResult() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setSubcode(int subcode) {
        this.subcode = subcode;
    }

    public int getSubcode() {
        return subcode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HttpResult--->" + JSONObject.toJSONString(this);
    }

    /**
     * Uses the server message, or the generic request-failed text when it is empty, then appends
     * the code through the requestFailCode format. With an empty message and code 500 the toast is
     * the generic text, a space, and that format filled with 500.
     */
    public void showServerError(Context context) {
        String msg = this.msg;
        if (StringUtils.isEmpty(msg))
            msg = context.getString(R.string.social_tip_requestFail);

        TopToast.showMessage(msg + " " + String.format(context.getString(R.string.social_tip_requestFailCode), getCode()), false);
    }

    /**
     * Only code 0 counts as success; subcode is not consulted.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
