/*
 * Asks the update server whether a newer app or firmware exists for a stored FacturerVersionEntity
 * and turns the answer into an UpdateInfoEntity. The entity's type picks which query path is
 * built. The updateFactory flag picks which ApiRequester call sends it under the host_v key, and
 * parseUpdateInfo accepts only a result with code 0 and non-empty data.
 */
package com.torneren.V3.more.update;

import android.content.Context;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class UpdateInfoFetcher {

    private static final String HOST_VERSION_KEY = "host_v";

    /**
     * 获取版本信息
     */
    public static UpdateInfoEntity fetchUpdateInfo(Context context, FacturerVersionEntity facturerVersionEntity, boolean updateFactory) {
        if (facturerVersionEntity == null) {
            return null;
        }

        String url = null;
        UpdateInfoEntity updateInfoEntity = null;

        // APP update or firmware update
        boolean appUpdate = facturerVersionEntity.getType() == 1;
        if (appUpdate) {
            url = buildAppUpdateUrl(facturerVersionEntity);
        } else {
            url = buildUpdateUrl(context, facturerVersionEntity);
        }

        // Both branches use the same key and URL and parse the result the same way; only the
        // requester method differs.
        if (updateFactory) {
            HttpResult result = ApiRequester.getInstance().requestApi(HOST_VERSION_KEY, url);
            updateInfoEntity = parseUpdateInfo(result);
        } else {
            HttpResult result1 = ApiRequester.getInstance().requestUrl(HOST_VERSION_KEY, url);
            updateInfoEntity = parseUpdateInfo(result1);
        }

        return updateInfoEntity;
    }

    /**
     * 组装查询地址
     */
    private static String buildUpdateUrl(Context context, FacturerVersionEntity facturerVersionEntity) {


        StringBuilder sb = new StringBuilder();
        // version_name joins model and version with a dash. For example, model "M1" and version
        // "V2.0.1" give "M1-V2.0.1", the same form isNewerVersion reads when it compares cached
        // update info. product_key is always sent empty.
        sb.append("/awclient/ota_up")
                .append("?client_key=").append(DeviceInfoUtils.getClientKey(context))
                .append("&company_key=").append(facturerVersionEntity.getManufacturer())
                .append("&product_key=").append("")
                .append("&version_name=").append(facturerVersionEntity.getModel())
                .append("-").append(facturerVersionEntity.getVersion())
                .append("&build_time=").append(facturerVersionEntity.getBuildtime());

        return sb.toString();
    }

    /**
     * 组装查询APP地址
     */
    private static String buildAppUpdateUrl(FacturerVersionEntity facturerVersionEntity) {
        Context context = TornerenApplication.getAppContext();

        StringBuilder sb = new StringBuilder();
        // For app checks the buildtime field supplies version_code, and the package name comes
        // from the application context rather than from a caller's context.
        sb.append("/awclient/app_up")
                .append("?company_key=").append(facturerVersionEntity.getManufacturer())
                .append("&package_name=").append(DeviceInfoUtils.getPackageName(context))
                .append("&version_code=").append(facturerVersionEntity.getBuildtime());

        return sb.toString();
    }

    /**
     * 解析升级信息
     */
    private static UpdateInfoEntity parseUpdateInfo(HttpResult result) {
        // A null result, a non-zero code or empty data gives null, as does data that fastjson
        // cannot map to UpdateInfoEntity.
        if (result != null && result.getCode() == 0 && !StringUtils.isEmpty(result.getData())) {
            try {
                return JSON.parseObject(result.getData(), UpdateInfoEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
