/*
 * Reads acceleration test results from the API host: a summary holding the best and latest
 * records, and pages of history fetched with a last-id cursor. Both parsers return null when there
 * is no response or the result code is not 0.
 */
package com.torneren.V3.more.accelerate.util;

import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.AccRecorderEntity;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSON;

import java.util.List;

public class AccelerateRecorderParseUtil {
    /**
     * Shared with the list fragment, which treats a page of this size as full.
     */
    public static final int RECORD_PAGE_SIZE = 10;
    private static final String HOST_API_KEY = "host_api";

    public static AccResultData fetchTestResult() {

        StringBuilder path = new StringBuilder();
        path.append("/miniClient/test100km");

        HttpResult result = ApiRequester.getInstance().requestApi(HOST_API_KEY, path.toString());
        return parseTestResult(result);
    }

    private static AccResultData parseTestResult(HttpResult result){
        if (result != null) {
            if(result.getCode() == 0) {
                String json = result.getData();
                if (!StringUtils.isEmpty(json)) {
                    // JSONException is not caught here, so malformed data reaches the caller as a
                    // runtime exception.
                    return JSON.parseObject(json, AccResultData.class);
                }
            }
        }
        return null;
    }


    /**
     * id is the last record already loaded, 0 for the first page; e.g. 57 builds
     * /miniClient/hisRecordList?lastId=57&num=10.
     */
    public static List<AccRecorderEntity> fetchHistory(long id) {
        StringBuilder path = new StringBuilder();
        path.append("/miniClient/hisRecordList");
        path.append("?");
        path.append("lastId=");
        path.append(id);
        path.append("&num=");
        path.append(RECORD_PAGE_SIZE);

        HttpResult result = ApiRequester.getInstance().requestApi(HOST_API_KEY, path.toString());
        return parseHistoryList(result);
    }

    private static  List<AccRecorderEntity> parseHistoryList(HttpResult result){
        if (result != null) {
            if(result.getCode() == 0) {
                String json = result.getData();
                if (!StringUtils.isEmpty(json)) {
                    return JSON.parseArray(json, AccRecorderEntity.class);
                }else{
                    // Empty data gives an empty list, which keeps a page with no records apart
                    // from a failed request.
                    return ListFactory.newArrayList();
                }
            }
        }
        return null;
    }


    public static class AccResultData{
        private AccRecorderEntity bestOne;
        private AccRecorderEntity lastOne;

        public AccRecorderEntity getBestOne() {
            return bestOne;
        }

        public void setBestOne(AccRecorderEntity bestOne) {
            this.bestOne = bestOne;
        }

        public AccRecorderEntity getLastOne() {
            return lastOne;
        }

        public void setLastOne(AccRecorderEntity lastOne) {
            this.lastOne = lastOne;
        }
    }
}
