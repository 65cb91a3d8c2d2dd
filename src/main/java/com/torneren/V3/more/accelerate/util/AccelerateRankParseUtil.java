/*
 * Fetches one page of the acceleration ranking from the API host and parses it into a page entity
 * holding the page number, a count and the ranked entries. Each page asks for 20 entries. Null
 * means no response or data that fails to parse, while an empty entity means the server answered
 * with a non-zero code or no data.
 */
package com.torneren.V3.more.accelerate.util;

import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.AccRankEntity;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.List;

public class AccelerateRankParseUtil {
    public static final int PAGE_SIZE = 20;

    private static final String HOST_API_KEY = "host_api";

    /**
     * Builds e.g. /miniClient/allTopList?page=3&num=20 for page 3; useApi picks requestApi over
     * requestUrl on the same host key.
     */
    public static AccRankListEntity fetchRankPage(boolean useApi, long page) {
        StringBuilder path = new StringBuilder();

        path.append("/miniClient/allTopList");

        path.append("?");
        path.append("page=");
        path.append(page);
        path.append("&num=");
        path.append(PAGE_SIZE);

        HttpResult result = null;
        if(useApi){
            result = ApiRequester.getInstance().requestApi(HOST_API_KEY, path.toString());
        }else{
            result = ApiRequester.getInstance().requestUrl(HOST_API_KEY, path.toString());
        }

        return parseRankResult(result);
    }


    /**
     * params[0] is a path that must already end in ? or &, since page= is appended straight after
     * it; params[1] is the page, so at least two params are needed.
     */
    public static AccRankListEntity fetchRankPageByUrl(String... params) {

        StringBuilder path = new StringBuilder(params[0]);

        path.append("page=");
        path.append(params[1]);
        path.append("&num=");
        path.append(PAGE_SIZE);

        HttpResult result = ApiRequester.getInstance().requestApi(HOST_API_KEY, path.toString());
        return parseRankResult(result);
    }

    private static AccRankListEntity parseRankResult(HttpResult result){
        if (result != null) {
            if(result.getCode() == 0) {
                String json = result.getData();
                if (!StringUtils.isEmpty(json)) {
                    try {
                        // A JSONException falls through to the final return null.
                        return JSON.parseObject(json, AccRankListEntity.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    return new AccRankListEntity();
                }
            }else{
                // A non-zero code gives an empty entity, not null.
                return new AccRankListEntity();
            }
        }
        return null;
    }


    public static class AccRankListEntity{
        private long page ;

        private long listnum;

        private List<AccRankEntity> testList;

        public long getPage() {
            return page;
        }

        public void setPage(long page) {
            this.page = page;
        }

        public long getListnum() {
            return listnum;
        }

        public void setListnum(long listnum) {
            this.listnum = listnum;
        }

        public List<AccRankEntity> getTestList() {
            return testList;
        }

        public void setTestList(List<AccRankEntity> testList) {
            this.testList = testList;
        }
    }
}
