/*
 * Uploads one finished acceleration test, the chart JPEG and the recorded sample file, as a
 * multipart post and parses the reply into a detail entity. Both local files are deleted only
 * after the reply parses; on any failure they stay on disk and null is returned.
 */
package com.torneren.V3.more.accelerate.util;

import com.torneren.V3.AppFiles;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.AccRecorderEntity;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.List;

public class AccelerateUploadUtil {
    private static final String HOST_API_KEY = "host_api";

    public static AccelerateDetailParseUtil.AccDetailEntity uploadTestResult(){
        File miniImage = new File(AppFiles.KM_ACC_IMAGE_PATH);
        File miniObd = new File(FormatUtil.joinPath(CCGlobal.KM_ACC_DIR, "100KMAcc.obd"));

        List<String[]> params = ListFactory.newArrayList();
        // Each part is given as field name, file name, content type and absolute path.
        params.add(new String[]{"mini_pic", miniImage.getName(), "image/jpeg", miniImage.getAbsolutePath()});
        params.add(new String[]{"mini_obd", miniObd.getName(), "application/octet-stream", miniObd.getAbsolutePath()});

        HttpResult result = null;
        try {
            result = ApiRequester.getInstance().postMultipartLists(HOST_API_KEY,
                    "/miniClient/addOneTest",
                    null,
                    params);

            AccelerateDetailParseUtil.AccDetailEntity entity = parseUploadResult(result);
            // Deletion waits for a parsed reply, so a failed upload keeps both files on disk.
            if(entity != null){
                miniImage.delete();
                miniObd.delete();
            }
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



    private static AccelerateDetailParseUtil.AccDetailEntity parseUploadResult(HttpResult result){
        if (result != null) {
            // A non-zero code, or a JSONException below, yields null.
            if (result.getCode() == 0) {
                String json = result.getData();

                try {
                    AccelerateDetailParseUtil.AccDetailEntity entity = JSON.parseObject(json, AccelerateDetailParseUtil.AccDetailEntity.class);
                    convertToRecorder(entity);
                    return entity;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    private static void convertToRecorder(AccelerateDetailParseUtil.AccDetailEntity accDetailEntity){
        if(accDetailEntity != null){
            AccRecorderEntity entity = new AccRecorderEntity();
            entity.setId(accDetailEntity.getId());
            float score = CommonUtil.parseFloat(accDetailEntity.getScore());
            entity.setScore(score);
            entity.setScore1(accDetailEntity.getScore1());
            entity.setScore2(accDetailEntity.getScore2());
            entity.setScore3(accDetailEntity.getScore3());
        }
    }
}
