/*
 * Sends firmware to the connected device over plain HTTP at the address held in CCGlobal.device,
 * either as a multipart file or as a form that names a file and its md5. The form post's response
 * is decoded as UTF-8 and parsed from JSON into HttpResult. Each failure along that path yields
 * null rather than an exception.
 */
package com.torneren.V3.more.update;

import android.content.Context;

import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.http.PostRequest;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 固件升级
 */
public class OtaUploadApi {

    private static final String OTA_UPLOAD_PATH = "/api/otaupload";
    private static final String DO_UPDATE_PATH = "/api/doupdate";

    public static HttpResult uploadFile(String fileName) {
        String url = "http://" + CCGlobal.device.getIp() + OTA_UPLOAD_PATH;
        String file = new File(fileName).getName();
        // The part array carries the form field name, the file name without its directory, the
        // content type and the full path used to read the file.
        return ApiRequester.getInstance().uploadMultipart(url, null, new String[]{"ota_upload", file, "application/octet-stream", fileName}, null);
    }

    /**
     * Posts manufacturer, version, md5 and file as form fields; the size held in UploadParams is
     * not sent here. Returns null when the body is empty or is not valid JSON.
     */
    public static HttpResult uploadWithParams(Context context, String tornerenUUID, String tornerenVersion, UploadParams needUploadParams) {
        String url = "http://" + CCGlobal.device.getIp() + OTA_UPLOAD_PATH;
        PostRequest postRequest = new PostRequest(context, url);
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("manufacturer", tornerenUUID));
        list.add(new BasicNameValuePair("version", tornerenVersion));


        list.add(new BasicNameValuePair("md5", needUploadParams.getMd5()));
        list.add(new BasicNameValuePair("file", needUploadParams.getFile()));
        postRequest.setFormBody(list);

        byte[] bytes = postRequest.downloadBytes();
        return parseResultBytes(bytes);
    }

    /**
     * Returns null for an empty string and for text that fastjson cannot parse, so callers check
     * for null instead of catching.
     */
    private static HttpResult parseResultString(String str) {
        if (!StringUtils.isEmpty(str)) {
            try {
                LogUtil.error("str = " + str);
                return JSONObject.parseObject(str, HttpResult.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null or empty byte array short-circuits to null before any decoding.
     */
    private static HttpResult parseResultBytes(byte[] bytes) {
        if (!CommonUtil.isByteArrayEmpty(bytes)) {
            try {
                String str = new String(bytes, "UTF-8");
                return parseResultString(str);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Holds the file reference, byte size and md5 of a firmware image for uploadWithParams.
     */
    public static class UploadParams {
        private String file;
        private long size;
        private String md5;

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
