package com.torneren.V3.obd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.util.CCGlobal;
import com.torneren.V3.R;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.http.GetRequest;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.model.OBDCheckModel;
import com.torneren.V3.model.OBDCheckResult;
import com.torneren.V3.provider.dao.OBDInfoAbstractDao;
import com.torneren.V3.provider.dao.OBDResultDao;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The OBD self-check. Started with the main screen, it looks every CHECK_PERIOD whether a check
 * is due: a connected device with OBD data and no check within CHECK_INTERVAL. A check reads the
 * device's result file (/data/obd_check.json: the items and the pipe-separated fault codes) into
 * obd_result, and the server's subsystem texts (/sys/obd_config) into obd_info_abstract when the
 * server names a newer version than the one stored.
 */
public class OBDCheckManager {
    static final long CHECK_PERIOD = 60 * 1000L;
    static final long CHECK_INTERVAL = 30 * 60 * 1000L;
    static final String DEVICE_RESULT_PATH = "/data/obd_check.json";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String PREFS_NAME = "obd_check";
    private static final String KEY_LAST_CHECK_TIME = "last_check_time";
    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_CONFIG_VERSION = "config_version";

    private static OBDCheckManager instance;

    public interface OnCheckListener {
        void onCheckFinished(boolean success);
    }

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean checking;
    private OnCheckListener listener;

    private final Runnable scheduleTask = new Runnable() {
        @Override
        public void run() {
            if (isCheckDue()) {
                checkNow();
            }
            handler.postDelayed(this, CHECK_PERIOD);
        }
    };

    private OBDCheckManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized OBDCheckManager getInstance(Context context) {
        if (instance == null) {
            instance = new OBDCheckManager(context);
        }
        return instance;
    }

    /**
     * Starts the schedule; a second call restarts it rather than running two.
     */
    public void startCheckTask() {
        handler.removeCallbacks(scheduleTask);
        handler.post(scheduleTask);
    }

    public void stopCheckTask() {
        handler.removeCallbacks(scheduleTask);
    }

    public boolean isCheckDue() {
        return !checking && isDeviceReady()
                && System.currentTimeMillis() - getLastCheckTime() >= CHECK_INTERVAL;
    }

    public static boolean isDeviceReady() {
        return CCGlobal.isDeviceConnect() && CCGlobal.isSupportOBD() && !CCGlobal.isSupportButNoOBDData();
    }

    public boolean isChecking() {
        return checking;
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Runs one check now, unless one is running.
     */
    public void checkNow() {
        if (checking) {
            return;
        }
        checking = true;
        AsyncTaskUtils.execute(new CheckTask());
    }

    public long getLastCheckTime() {
        return prefs.getLong(KEY_LAST_CHECK_TIME, 0);
    }

    /**
     * The fault codes of the last check, pipe-separated; "" when there were none.
     */
    public String getErrorCode() {
        return prefs.getString(KEY_ERROR_CODE, "");
    }

    /**
     * Drops the subsystem texts (they are in the app's language), so the next check fetches them
     * again.
     */
    public void clearCache() {
        new OBDInfoAbstractDao(context).deleteAll();
        prefs.edit().remove(KEY_CONFIG_VERSION).apply();
    }

    /**
     * The subsystems of the result list: one per name of R.array.obd_sub_systems (its id is the
     * index, its text is keyed "sys" + id), then the fault codes row (id -1).
     */
    public static List<OBDCheckModel.OBDSubSystemItem> getSubSystems(Context context) {
        String[] names = context.getResources().getStringArray(R.array.obd_sub_systems);
        List<OBDCheckModel.OBDSubSystemItem> items = new ArrayList<>();
        for (int i = 0; i <= names.length; i++) {
            OBDCheckModel.OBDSubSystemItem item = new OBDCheckModel.OBDSubSystemItem();
            boolean codes = i == names.length;
            item.setId(codes ? -1 : i);
            item.setName(codes ? context.getString(R.string.obd_check_error_title) : names[i]);
            item.setBgID(codes ? "" : "sys" + i);
            items.add(item);
        }
        return items;
    }

    private boolean runCheck() {
        updateConfig();
        byte[] bytes = new GetRequest(context, CCGlobal.getDeviceHost() + DEVICE_RESULT_PATH).downloadBytes();
        if (bytes == null || bytes.length == 0) {
            return false;
        }
        DeviceResult result;
        try {
            result = JSON.parseObject(new String(bytes, UTF8), DeviceResult.class);
        } catch (JSONException e) {
            return false;
        }
        if (result == null || CommonUtil.isListEmpty(result.results)) {
            return false;
        }
        new OBDResultDao(context).saveAll(result.results);
        prefs.edit().putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis())
                .putString(KEY_ERROR_CODE, result.error_code == null ? "" : result.error_code).apply();
        return true;
    }

    private void updateConfig() {
        int version = HostConfig.getObdVersion(context);
        OBDInfoAbstractDao dao = new OBDInfoAbstractDao(context);
        if (prefs.contains(KEY_CONFIG_VERSION) && prefs.getInt(KEY_CONFIG_VERSION, 0) >= version) {
            return;
        }
        HttpResult result = ApiRequester.getInstance().requestUrl("host_api", "/sys/obd_config?v=" + version);
        if (result == null || result.getCode() != 0 || StringUtils.isEmpty(result.getData())) {
            return;
        }
        try {
            JSONObject data = JSON.parseObject(result.getData());
            List<OBDCheckModel.Background> info = data.getJSONArray("info").toJavaList(OBDCheckModel.Background.class);
            dao.deleteAll();
            dao.replaceAll(info);
            prefs.edit().putInt(KEY_CONFIG_VERSION, data.getIntValue("version")).apply();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The device's result file.
     */
    public static class DeviceResult {
        public String error_code;
        public List<OBDCheckResult> results;
    }

    private class CheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return runCheck();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            checking = false;
            if (listener != null) {
                listener.onCheckFinished(success);
            }
        }
    }
}
