/*
 * Singleton that builds server URLs from a HostConfig host key plus a path. It runs GET, POST,
 * form and multipart requests on the caller's thread and turns the UTF-8 JSON reply into an
 * HttpResult. Most entry points first check NetworkUtils.getNetworkState; when it is nonzero they
 * post a message to a Handler that shows a toast, and return null. requestUrl, downloadBytes,
 * postFormWithParam and uploadMultipart skip that check. Every reply parsed here passes through
 * dispatchResult, which may store new hosts, log the user out or post a toast before the caller
 * sees the result. initHandler must run on a Looper thread before any request that can post a
 * message.
 */
package com.torneren.V3.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.TornerenBCReceiver;
import com.torneren.V3.R;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.more.setting.CacheUtils;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.NetworkUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 服务器API请求类
 */

public class ApiRequester {
    /**
     * Shared instance; getInstance creates it once under the class lock and returns it directly
     * afterwards.
     */
    private static ApiRequester instance = null;

    public static ApiRequester getInstance() {
        if (instance != null)
            return instance;

        synchronized (ApiRequester.class) {
            if (instance == null)
                instance = new ApiRequester();
        }
        return instance;
    }

    private ApiRequester() {
    }

    /**
     * MSG_LOAD_ERROR and CODE_HOSTS_MOVED share one value, as do CODE_OUT_OF_SERVER and
     * CODE_SERVER_ERROR, so the handler's cases also catch the messages that dispatchResult posts
     * under the other names; MSG_NETWORK_ERROR differs from all of them.
     */
    private static final int MSG_NETWORK_ERROR = 100;
    private static final int MSG_LOAD_ERROR = 0x12d;

    private static final int CODE_OUT_OF_SERVER = 0x1f5;
    private static final int CODE_UNAUTHORIZED = 0x191;
    private static final int CODE_LOGGED_OUT = 0x192;
    private static final int CODE_HOSTS_MOVED = 0x12d;
    private static final int CODE_SERVER_ERROR = 0x1f5;

    private Handler handler;

    public void initHandler() {

        // The no-argument Handler binds to the Looper of the thread calling initHandler, so the
        // toasts below run on that thread; until this runs, handler is null and any request that
        // posts a message throws NullPointerException.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.arg1 carries the network state for MSG_NETWORK_ERROR; the other cases ignore
                // it.
                switch (msg.what) {
                    case MSG_NETWORK_ERROR:
                        showNetworkError(msg.arg1);
                        break;
                    case CODE_SERVER_ERROR:
                        TopToast.showMessageRes(R.string.toast_out_of_server, false);
                        break;
                    case MSG_LOAD_ERROR:
                        TopToast.showMessageRes(R.string.toast_load_data_error, false);
                        break;
                }
            }
        };
    }

    /**
     * networkState is the nonzero state from NetworkUtils.getNetworkState. 2 picks the
     * unusable-network text and any other value the disconnected text.
     */
    public void showNetworkError(int networkState) {
        int msgId = R.string.toast_net_work_disconnect;
        switch (networkState) {
            case 2:
                msgId = R.string.toast_net_work_unuseable;
                break;
            default:
                break;
        }

        TopToast.showMessageRes(msgId, false);
    }

    private void sendHandlerMessage(int msgType, int msgData) {
        // Messages go through the handler, so toasts appear on its thread even when the request
        // itself runs on a worker thread.
        Message msg = handler.obtainMessage(msgType);
        msg.arg1 = msgData;
        msg.sendToTarget();
    }

    /**
     * Used for both auth failure codes: cached user data is cleared first, then the loginAction
     * broadcast is sent from the application context.
     */
    private void logout() {
        Context context = TornerenApplication.getAppContext();
        CacheUtils.clearUserData(context);
        // 跳转登录界面
        Intent intent = new Intent(TornerenBCReceiver.loginAction);
        context.sendBroadcast(intent);
    }

    private String buildApiUrl(Context context, String host, String action) {
        // The action is appended with no separator added, so a host ending in "/" needs an action
        // without a leading one; for example, host "H/" and action "v1/list" give "H/v1/list".
        return HostConfig.getHost(context, host) + action;
    }

    /**
     * GET 请求
     *
     * @param host   要获取的host
     * @param action 要加在host后的路径
     * @return 返回HttpResult
     */
    public HttpResult requestApi(String host, String action) {
        Context context = TornerenApplication.getAppContext();
        String api = buildApiUrl(context, host, action);
        return executeGet(api);
    }

    public HttpResult executeGet(String api) {
        // Every request URL is logged at error level through LogUtil.
        LogUtil.error("HttpRequest--->api = " + api);
        Context context = TornerenApplication.getAppContext();

        // State 0 means the network is usable; any other state skips the request, posts that state
        // for a toast and returns null.
        int networkState = NetworkUtils.getNetworkState();
        if (networkState == 0) {
            GetRequest request = new GetRequest(context, api);
            byte[] stream = request.downloadBytes();
            return parseResponse(stream);
        } else {
            sendHandlerMessage(MSG_NETWORK_ERROR, networkState);
        }
        return null;
    }

    public HttpResult requestUrl(String host, String action) {
        Context context = TornerenApplication.getAppContext();
        // A null host means action is already a full URL; unlike executeGet, this path does not
        // check the network state first.
        String api = host == null ? action : buildApiUrl(context, host, action);
        LogUtil.error("HttpRequest--->api = " + api);

        GetRequest request = new GetRequest(context, api);
        byte[] stream = request.downloadBytes();
        return parseResponse(stream);
    }

    /**
     * Returns the raw reply bytes with no network check and no parsing, so dispatchResult never
     * sees this response.
     */
    public byte[] downloadBytes(String host, String action, String requestBody) {
        Context context = TornerenApplication.getAppContext();
        String api = buildApiUrl(context, host, action);
        LogUtil.error("HttpRequest--->api = " + api);

        PostRequest request = new PostRequest(context, api);
        // setTextBody sets requestBody as the UTF-8 body; null or empty sends no body.
        request.setTextBody(requestBody);
        return request.downloadBytes();
    }

    /**
     * 作用 : APP 请求服务器的数据, POST 请求
     *
     * @param host
     *            请求的host。
     * @param action
     *            要加到host后面的路径。
     * @return 返回HttpResult
     */
    public HttpResult postApi(String host, String action) {
        // An empty body makes setTextBody set no entity, so the POST goes out with no body.
        return postBody(host, action, "");
    }

    /**
     * Same network gate as executeGet; the reply is parsed and dispatched like a GET reply.
     */
    public HttpResult postBody(String host, String action, String requestBody) {
        Context context = TornerenApplication.getAppContext();
        String api = buildApiUrl(context, host, action);
        LogUtil.error("HttpRequest--->api = " + api);

        int networkState = NetworkUtils.getNetworkState();
        if (networkState == 0) {
            PostRequest request = new PostRequest(context, api);
            request.setTextBody(requestBody);
            byte[] stream = request.downloadBytes();
            return parseResponse(stream);
        } else {
            sendHandlerMessage(MSG_NETWORK_ERROR, networkState);
        }
        return null;
    }

    /**
     * @return 返回HttpResult
     */
    public HttpResult postForm(String host, String action, List<NameValuePair> params) {
        Context context = TornerenApplication.getAppContext();
        String api = buildApiUrl(context, host, action);
        LogUtil.error("HttpRequest--->api = " + api);

        int networkState = NetworkUtils.getNetworkState();
        if (networkState == 0) {
            PostRequest request = new PostRequest(context, api);
            // A null or empty list leaves the request with no body.
            request.setFormBody(params);
            byte[] stream = request.downloadBytes();
            return parseResponse(stream);
        } else {
            sendHandlerMessage(MSG_NETWORK_ERROR, networkState);
        }
        return null;
    }

    public HttpResult postFormWithParam(String api, List<NameValuePair> listParams, NameValuePair header) {
        LogUtil.error("HttpRequest--->api = " + api);
        Context context = TornerenApplication.getAppContext();
        PostRequest request = new PostRequest(context, api);
        // header is required here, and a null one throws NullPointerException; this path also
        // skips the network check.
        request.addHeader(header.getName(), header.getValue());
        request.setFormBody(listParams);
        byte[] stream = request.downloadBytes();
        return parseResponse(stream);
    }

    /**
     * 上传文字和文件
     *
     * @return HttpResult
     */
    public HttpResult postMultipartParams(String host, String action,
                                          List<String[]> params, String[] filePaths) {
        Context context = TornerenApplication.getAppContext();
        String api = buildApiUrl(context, host, action);
        LogUtil.error("HttpRequest--->api = " + api);

        int networkState = NetworkUtils.getNetworkState();
        if (networkState == 0) {
            // Exceptions from the upload are printed and swallowed, so a failure ends in null just
            // as an offline device does.
            FormUploader uploader = new FormUploader(api);
            uploader.setTextAndFile(params, filePaths);
            try {
                byte[] stream = uploader.uploadForm();
                return parseResponse(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sendHandlerMessage(MSG_NETWORK_ERROR, networkState);
        }

        return null;
    }

    public HttpResult uploadMultipart(String api, List<String[]> params, String[] filePaths, NameValuePair header) {
        FormUploader uploader = new FormUploader(api);
        uploader.setTextAndFile(params, filePaths);
        // The header is optional here, unlike in postFormWithParam.
        if (header != null) {
            uploader.setExtraParam(header);
        }
        try {
            byte[] stream = uploader.uploadForm();
            return parseResponse(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 上传文件，带有进度回调功能
     *
     * @param host     主机地址
     * @param action   请求子路径
     * @param filePath 需要上传的文件
     * @param listener 进度回调
     * @return HttpResult
     */
    public HttpResult uploadFile(String host, String action, String filePath, MultipartRequestBody.ProgressListener listener) {
        Context context = TornerenApplication.getAppContext();
        String api = buildApiUrl(context, host, action);
        LogUtil.error("HttpRequest--->api = " + api);

        int networkState = NetworkUtils.getNetworkState();
        if (networkState == 0) {
            FormUploader uploader = new FormUploader(api);
            try {
                // This upload returns the reply as a string rather than bytes, so it goes straight
                // to parseJson; the listener is handed to the uploader along with the file path.
                String response = uploader.uploadFile(filePath, listener);
                return parseJson(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sendHandlerMessage(MSG_NETWORK_ERROR, networkState);
        }

        return null;
    }

    /**
     * 上传文字(list) 和文件(list)
     *
     * @param host 链接主机地址
     * @param action 链接后的地址
     * @param params 默认传递的文字
     * @param fileLists 需要上传的文件列表。List<String[]>
     * @return HttpResult
     */
    public HttpResult postMultipartLists(String host, String action,
                                         List<String[]> params, List<String[]> fileLists) {
        Context context = TornerenApplication.getAppContext();
        String api = buildApiUrl(context, host, action);
        LogUtil.error("HttpRequest--->api = " + api);

        int networkState = NetworkUtils.getNetworkState();
        if (networkState == 0) {
            FormUploader uploader = new FormUploader(api);
            uploader.setTextAndFiles(params, fileLists);
            try {
                // The file lists go through the uploader's streaming form path.
                byte[] stream = uploader.uploadFormStreaming();
                return parseResponse(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sendHandlerMessage(MSG_NETWORK_ERROR, networkState);
        }
        return null;
    }

    private HttpResult parseResponse(byte[] response) {
        // Null or empty bytes give null; otherwise the bytes are decoded as UTF-8 and logged
        // before parsing.
        if (!CommonUtil.isByteArrayEmpty(response)) {
            try {
                String str = new String(response, "UTF-8");
                LogUtil.error("str = " + str);
                return parseJson(str);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private HttpResult parseJson(String responseJson) {
        if (!StringUtils.isEmpty(responseJson)) {
            try {
                // The result is dispatched before it is returned, so side effects such as logout
                // happen even if the caller ignores the result; malformed JSON prints the error
                // and yields null.
                HttpResult result = JSONObject.parseObject(responseJson,
                        HttpResult.class);
                dispatchResult(result);
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Side effects by response code: the hosts-moved code stores the new hosts and posts the load
     * error, both auth codes log out, and the out-of-server code posts its toast. Other codes are
     * left to the caller.
     */
    private void dispatchResult(HttpResult result) {
        if (result == null)
            return;

        int code = result.getCode();
        switch (code) {
            case CODE_HOSTS_MOVED:
                saveHosts(result.getData());
                // Its value equals MSG_LOAD_ERROR, which is why the handler shows the
                // load-data-error toast for moved hosts.
                sendHandlerMessage(CODE_HOSTS_MOVED, 0);
                break;
            case CODE_UNAUTHORIZED:
                logout();
                break;
            case CODE_LOGGED_OUT:
                logout();
                break;
            case CODE_OUT_OF_SERVER:
                // Handled by the handler's CODE_SERVER_ERROR case, which shares this value.
                sendHandlerMessage(CODE_OUT_OF_SERVER, 0);
                break;
            default:
                break;
        }
    }

    private void saveHosts(String data) {
        // Empty data leaves the stored hosts unchanged; data that fails to parse prints the error
        // and is also ignored.
        if (TextUtils.isEmpty(data))
            return;

        try {
            JSONObject jsonObject = JSON.parseObject(data);
            Context context = TornerenApplication.getAppContext();
            HostConfig.saveHosts(context, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
