package com.torneren.V3.obd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.model.OBDErrorCodeEntity;
import com.torneren.V3.util.helper.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Looks a fault code up on the server (/sys/get_breakdown_info). Runs the request on the calling
 * thread.
 */
public class OBDErrorCodeLoader {

    /**
     * The code's description; null for an empty code, a failed request or a code the server does
     * not know.
     */
    public static OBDErrorCodeEntity getErrorCodeInfo(String errorCode) {
        if (StringUtils.isEmpty(errorCode)) {
            return null;
        }
        try {
            HttpResult result = ApiRequester.getInstance().requestApi("host_api",
                    "/sys/get_breakdown_info?code=" + URLEncoder.encode(errorCode.trim(), "UTF-8"));
            if (result == null || result.getCode() != 0 || StringUtils.isEmpty(result.getData())) {
                return null;
            }
            return JSON.parseObject(result.getData(), OBDErrorCodeEntity.class);
        } catch (UnsupportedEncodingException | JSONException e) {
            return null;
        }
    }
}
