/*
 * Builds the banner tag query path and fetches it through the shared API requester under the
 * "host_api" key, returning the raw result.
 */
package com.torneren.V3.more.banner;

import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;

public class BannerTagRequest {

    public static HttpResult requestBannerTags(){
        StringBuilder sb = new StringBuilder();
        sb.append("/apage/gettag?");
        sb.append("tags=tag1");
        return ApiRequester.getInstance().requestUrl("host_api", sb.toString());
    }
}
