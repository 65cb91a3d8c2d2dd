/*
 * Static read calls for profile, relationship, share and collection data, plus a one-parameter
 * user-center query and an image upload. Each read builds a raw query string, sends it through
 * ApiRequester, and converts the data field with parseObject or parseList. The list endpoints page
 * with a max_id cursor and a fixed size of PAGE_SIZE. A null return from the parsing calls covers
 * a missing result, a non-zero code and JSON that fails to parse.
 */
package com.torneren.V3.user.relation;

import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.user.model.CollectModel;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.model.UserRelationModel;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class RelationApi {

    /**
     * Sent as the size parameter on every list request.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * 获取用户信息
     */
    public static UserInfo getUserInfo(String uin) {
        StringBuilder builder = new StringBuilder("/user/detail?uin=");
        builder.append(uin);

        HttpResult result = ApiRequester.getInstance().requestApi("host_api", builder.toString());
        // Null when the request fails or the data is empty or does not parse.
        return parseObject(result, UserInfo.class);
    }

    private static final String shareHost = "host_share";

    /**
     * maxId is a long appended as decimal text. For example, uin "abc", type "t" and maxId 0 give
     * "/mix/relationship?uin=abc&type=t&max_id=0&size=10".
     */
    public static UserRelationModel getRelations(String uin, String type, long maxId) {
        StringBuilder builder = new StringBuilder("/mix/relationship?uin=");
        builder.append(uin)
                .append("&type=")
                .append(type)
                .append("&max_id=")
                .append(maxId)
                .append("&size=")
                .append(PAGE_SIZE);

        HttpResult result = ApiRequester.getInstance().requestApi(shareHost, builder.toString());
        return parseObject(result, UserRelationModel.class);
    }

    /**
     * 获取分享
     */
    public static List<Social> getShares(String uin, String maxId) {
        // Here maxId is passed as a String, and uflag=1 is always sent.
        StringBuilder builder = new StringBuilder("/share/lists?uin=");
        builder.append(uin)
                .append("&max_id=")
                .append(maxId)
                .append("&uflag=1")
                .append("&size=")
                .append(PAGE_SIZE);

        HttpResult result = ApiRequester.getInstance().requestApi(shareHost, builder.toString());
        return parseList(result, Social.class);
    }

    /**
     * 获取收藏
     */
    public static CollectModel getCollects(String uin, String maxId) {
        StringBuilder builder = new StringBuilder("/mix/collect_list?uin=");
        builder.append(uin)
                .append("&max_id=")
                .append(maxId)
                .append("&uflag=1")
                .append("&size=")
                .append(PAGE_SIZE);

        HttpResult result = ApiRequester.getInstance().requestApi(shareHost, builder.toString());
        return parseObject(result, CollectModel.class);
    }

    /**
     * Appends exactly one name=value pair after "?", so uri must not already have a query.
     */
    public static HttpResult requestUc(String uri, String name, String value) {
        StringBuilder builder = new StringBuilder(uri);
        builder.append("?")
                .append(name)
                .append("=")
                .append(value);
        return ApiRequester.getInstance().requestApi("host_uc", builder.toString());
    }

    /**
     * Passes the upload through unchanged to the multipart call on the "host_up" host.
     */
    public static HttpResult uploadImage(List<String[]> fileFields, String[] params) {
        return ApiRequester.getInstance().postMultipartParams("host_up", "/upimage", fileFields, params);
    }

    /**
     * Returns null on a null result, a non-zero code, empty data or a fastjson JSONException;
     * otherwise it returns the parsed object.
     */
    private static <T> T parseObject(HttpResult result, Class<T> cls) {
        T t = null;
        if (result != null && result.getCode() == 0 && !StringUtils.isEmpty(result.getData())) {
            try {
                t = JSONObject.parseObject(result.getData(), cls);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * With code 0 and empty data this returns an empty list rather than null, so callers can tell
     * "no more items" (empty) apart from a failed or unparsable response (null).
     */
    private static <T> List<T> parseList(HttpResult result, Class<T> cls) {
        List<T> list = null;
        if (result != null && result.getCode() == 0) {
            String data = result.getData();
            if (!StringUtils.isEmpty(data)) {
                try {
                    list = JSONObject.parseArray(data, cls);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                list = ListFactory.newArrayList();
            }
        }
        return list;
    }
}
