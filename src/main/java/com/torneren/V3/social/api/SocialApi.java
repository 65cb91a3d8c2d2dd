/*
 * Groups static request builders for the share service. Each request method builds a path, query
 * string or list of form fields and hands it to the shared ApiRequester, returning the raw
 * HttpResult for the caller to inspect. The paged list calls use PAGE_SIZE as their size
 * parameter. Form posts built from maps go through toNameValuePairs. requestMoreLikes alone also
 * decodes the response into a model through parseResult. Media uploads use a separate host key
 * instead of serviceName.
 */
package com.torneren.V3.social.api;

import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.user.model.UserRelationModel;
import com.torneren.V3.util.NetworkUtils;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 所有接口
 */
public class SocialApi {

    public static final int PAGE_SIZE = 10;
    private static final String serviceName = "host_share";

    /**
     * 转换Map为HTTP提交参数
     */
    private static List<NameValuePair> toNameValuePairs(Map<String, String> params) {
        // A null map gives a null field list, which addShare and exposeShare pass on unchanged to
        // postForm; an empty map gives an empty list. Field order follows the map's key iteration
        // order.
        if (params == null) {
            return null;
        }
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            values.add(new BasicNameValuePair(key, params.get(key)));
        }
        return values;
    }

    /**
     * @param params 0--bid,1--tid,2--page
     */
    public static HttpResult requestLikeList(Integer... params) {
        String bid = String.valueOf(params[0]);
        String tid = String.valueOf(params[1]);
        String page = String.valueOf(params[2]);
        // For params (1, 42, 2) the path is /like/lists?bid=1&tid=42&page=2&size=10; fewer than
        // three values throws an index exception.
        String url = "/like/lists?bid=" + bid + "&tid=" + tid + "&page=" + page + "&size=" + PAGE_SIZE;
        return ApiRequester.getInstance().requestUrl(serviceName, url);
    }

    /**
     * 分享列表
     */
    public static HttpResult requestShareList(String url, long id, boolean isLatest) {
        StringBuilder urlBuilder = new StringBuilder();
        // url is prefixed verbatim, so it must already end in ? or &; for "/list?" and id 0 the
        // result is /list?size=10&uflag=1&max_id=0&catid=0.
        urlBuilder.append(url)
                .append("size=").append(PAGE_SIZE)
                .append("&uflag=").append(1)
                .append("&max_id=").append(id)
                .append("&catid=0");
        // Latest requests always go through requestApi; otherwise requestUrl is used only when
        // getNetworkState returns 0, and any other state returns null without sending anything.
        if (isLatest) {
            return ApiRequester.getInstance().requestApi(serviceName, urlBuilder.toString());
        }
        if (NetworkUtils.getNetworkState() == 0) {
            return ApiRequester.getInstance().requestUrl(serviceName, urlBuilder.toString());
        }
        return null;
    }

    /**
     * 评论列表
     *
     * @param params 0--tid,1--max_id
     */
    public static HttpResult requestCommentList(Integer... params) {
        // bid is fixed at 1, so only tid and max_id vary; params (42, 0) give
        // bid=1&tid=42&uflag=1&order=0&size=10&max_id=0.
        String bid = "1";
        String tid = String.valueOf(params[0]);
        String max_id = String.valueOf(params[1]);
        String url = "/comment/lists?bid=" + bid + "&tid=" + tid + "&uflag=1&order=0&size=" + PAGE_SIZE + "&max_id=" + max_id;
        return ApiRequester.getInstance().requestApi(serviceName, url);
    }

    /**
     * 添加评论
     *
     * @param params 0--bid,1--tid,2--content-评论内容
     */
    public static HttpResult addComment(String... params) {
        String url = "/comment/add";
        List<NameValuePair> values = ListFactory.newArrayList();
        values.add(new BasicNameValuePair("bid", String.valueOf(params[0])));
        values.add(new BasicNameValuePair("tid", String.valueOf(params[1])));
        // content is added exactly as given, while bid and tid go through String.valueOf, so a
        // null id is sent as the text "null".
        values.add(new BasicNameValuePair("content", params[2]));
        return ApiRequester.getInstance().postForm(serviceName, url, values);
    }

    /**
     * 删除分享
     */
    public static HttpResult deleteShare(int shareID) {
        // The id goes into the query string, for example /share/delete?id=7 for 7.
        String url = "/share/delete?id=" + shareID;
        return ApiRequester.getInstance().requestApi(serviceName, url);
    }

    /**
     * @param params 0-tid,1-anchor
     */
    public static UserRelationModel requestMoreLikes(Long... params) {
        // bid is fixed at 1 and the anchor is sent as max_id; the result is a UserRelationModel,
        // or null whenever parseResult rejects the response.
        String bid = "1";
        String tid = String.valueOf(params[0]);
        String anchor = String.valueOf(params[1]);
        String url = "/like/more?bid=" + bid + "&tid=" + tid + "&max_id=" + anchor + "&size=" + PAGE_SIZE;
        HttpResult result = ApiRequester.getInstance().requestApi(serviceName, url);
        return parseResult(result, UserRelationModel.class);
    }

    /**
     * 获取标签
     */
    public static HttpResult requestTags() {
        String url = "/mix/tags";
        return ApiRequester.getInstance().requestUrl(serviceName, url);
    }

    /**
     * 获取预分享信息
     */
    public static HttpResult requestPreshare() {
        String url = "/mix/preshare";
        return ApiRequester.getInstance().requestUrl(serviceName, url);
    }

    /**
     * 添加分享
     */
    public static HttpResult addShare(Map<String, String> params) {
        String url = "/share/add";
        List<NameValuePair> values = toNameValuePairs(params);
        return ApiRequester.getInstance().postForm(serviceName, url, values);
    }

    /**
     * 上传媒体文件
     */
    public static HttpResult uploadMedia(List<String[]> files, String[] parmas) {
        String url = "/media/upload";
        // Uploads use the host key host_sup instead of serviceName; files and parmas are passed on
        // unchanged.
        return ApiRequester.getInstance().postMultipartParams("host_sup", url, files, parmas);
    }

    /**
     * 曝光分享
     */
    public static HttpResult exposeShare(Map<String, String> params) {
        String url = "/share/expose";
        List<NameValuePair> values = toNameValuePairs(params);
        return ApiRequester.getInstance().postForm(serviceName, url, values);
    }

    /**
     * 解析JSON
     */
    private static <T> T parseResult(HttpResult result, Class<T> clazz) {
        // Returns null without parsing when there is no result, the code is not 0 or the data is
        // empty. A JSONException is printed and also yields null, while other exceptions
        // propagate.
        if (result == null
                || result.getCode() != 0
                || StringUtils.isEmpty(result.getData())) {
            return null;
        }
        try {
            return JSONObject.parseObject(result.getData(), clazz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
