/*
 * Wraps the account, login and car endpoints as static calls that build form fields or a query
 * string and send them through the shared ApiRequester singleton. Calls that take a Map first turn
 * it into name/value pairs with toNameValuePairs and post every entry unchanged. Account calls go
 * to the "host_uc" host and car calls to "host_api". A null return from a method here means no
 * request was sent, either because the input was null or because the login source was not
 * recognised; otherwise the caller gets whatever HttpResult the requester returns.
 */
package com.torneren.V3.user.api;

import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.user.login.thirdparty.SocialLoginBase;
import com.torneren.V3.user.model.SelectCar;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PassportApi {

    public static final String codeZero = "0";
    public static final String codeOne = "1";
    public static final String codeTwo = "2";
    public static final String codeTen = "10";
    public static final String codeEleven = "11";
    public static final String codeTwelve = "12";

    /**
     * Copies each entry into a BasicNameValuePair. The field order follows the iteration order of
     * the Map passed in. A null map gives null, which callers read as "send nothing". An empty map
     * gives an empty list, so the request still goes out with no fields.
     */
    private static List<NameValuePair> toNameValuePairs(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (String key : params.keySet()) {
            BasicNameValuePair nameValuePair = new BasicNameValuePair(key, params.get(key));
            nameValuePairs.add(nameValuePair);
        }
        return nameValuePairs;
    }

    /**
     * 密码登录
     */
    public static HttpResult login(Map<String, String> params) {
        List<NameValuePair> paramsList = toNameValuePairs(params);
        // Null here can only come from a null params map.
        if (paramsList == null) {
            return null;
        }
        return ApiRequester.getInstance().postForm("host_uc", "/passport/login", paramsList);
    }

    /**
     * 第三方登录
     */
    public static HttpResult loginByFrom(Map<String, String> params) {
        String url = null;
        // The "from" field chooses the endpoint but is not removed, so it is posted along with the
        // rest of the map.
        int from = CommonUtil.parseInt(params.get("from"));
        switch (from) {
            // A value of 10 leaves url null, so it ends in the same null return as any value that
            // matches no case.
            case 10:
                break;
            case SocialLoginBase.FROM_WECHAT:
                url = "/passport/loginWX";
                break;
            // Facebook, Twitter and LINE share one endpoint; the "from" value travels with the
            // other form fields.
            case SocialLoginBase.FROM_FACEBOOK:
            case SocialLoginBase.FROM_TWITTER:
            case SocialLoginBase.FROM_LINE:
                url = "/passport/loginThird";
                break;
        }
        // Nothing is sent on this path; the null return reports an unsupported source, not a
        // server reply.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        // No null check is needed here because params was already read from above, so the map is
        // non-null.
        List<NameValuePair> paramsList = toNameValuePairs(params);
        return ApiRequester.getInstance().postForm("host_uc", url, paramsList);
    }

    /**
     * 注册
     */
    public static HttpResult register(Map<String, String> params) {
        List<NameValuePair> paramsList = toNameValuePairs(params);
        if (paramsList == null) {
            return null;
        }
        return ApiRequester.getInstance().postForm("host_uc", "/passport/reg", paramsList);
    }

    /**
     * 修改密码
     */
    public static HttpResult resetPassword(Map<String, String> params) {
        List<NameValuePair> paramsList = toNameValuePairs(params);
        if (paramsList == null) {
            return null;
        }
        return ApiRequester.getInstance().postForm("host_uc", "/passport/resetPasswd", paramsList);
    }

    /**
     * 微信登录
     */
    public static HttpResult loginWeixin(Map<String, String> params) {
        List<NameValuePair> paramsList = toNameValuePairs(params);
        if (paramsList == null) {
            return null;
        }
        return ApiRequester.getInstance().postForm("host_uc", "/passport/loginWX", paramsList);
    }

    /**
     * 密码登录
     */
    public static HttpResult loginByPhone(String phone, String passwd) {
        // Posts to the same endpoint as login, but builds exactly two fields by hand instead of
        // copying a map.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("passwd", passwd));
        return ApiRequester.getInstance().postForm("host_uc", "/passport/login", params);
    }

    /**
     * 发送验证码
     */
    public static HttpResult sendVerifyCode(String phone, String type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("type", type));
        return ApiRequester.getInstance().postForm("host_uc", "/passport/sendMobileVerify", params);
    }

    /**
     * 获取用户信息
     */
    public static HttpResult getBaseInfo(String uin) {
        // The uin is concatenated raw into the query, so it must already be URL-safe; an "&" in it
        // would start a new parameter.
        String url = "/user/baseinfo?uin=" + uin;
        return ApiRequester.getInstance().requestApi("host_uc", url);
    }

    /**
     * 添加车辆
     */
    public static HttpResult addCar(SelectCar selectCar) {
        // A null selection sends nothing and returns null.
        if (selectCar == null) {
            return null;
        }
        List<NameValuePair> params = new ArrayList<>();
        // The ids are sent as text via String.valueOf, and the names are sent as they are.
        params.add(new BasicNameValuePair("brand_id", String.valueOf(selectCar.getBrand_id())));
        params.add(new BasicNameValuePair("series_id", String.valueOf(selectCar.getSeries_id())));
        params.add(new BasicNameValuePair("spec_id", String.valueOf(selectCar.getSpec_id())));
        params.add(new BasicNameValuePair("brand_name", selectCar.getBrand_name()));
        params.add(new BasicNameValuePair("series_name", selectCar.getSeries_name()));
        params.add(new BasicNameValuePair("spec_name", selectCar.getSpec_name()));

        return ApiRequester.getInstance().postForm("host_api", "/ucar/addCar", params);
    }

    /**
     * 修改车辆
     */
    public static HttpResult editCar(String carId, SelectCar selectCar) {
        if (selectCar == null) {
            return null;
        }
        List<NameValuePair> params = new ArrayList<>();
        // Differs from addCar only in this leading car_id field and the endpoint; carId itself is
        // not checked.
        params.add(new BasicNameValuePair("car_id", carId));
        params.add(new BasicNameValuePair("brand_id", String.valueOf(selectCar.getBrand_id())));
        params.add(new BasicNameValuePair("series_id", String.valueOf(selectCar.getSeries_id())));
        params.add(new BasicNameValuePair("spec_id", String.valueOf(selectCar.getSpec_id())));
        params.add(new BasicNameValuePair("brand_name", selectCar.getBrand_name()));
        params.add(new BasicNameValuePair("series_name", selectCar.getSeries_name()));
        params.add(new BasicNameValuePair("spec_name", selectCar.getSpec_name()));

        return ApiRequester.getInstance().postForm("host_api", "/ucar/editCar", params);
    }

    /**
     * 获取用户的车辆列表
     */
    public static HttpResult getCars() {
        // The query carries no parameters at all.
        return ApiRequester.getInstance().requestApi("host_api", "/ucar/getCars");
    }
}
