/*
 * Starts background HTTP requests for a device's trip data and hands each result to one of two
 * listeners. Each public request method first looks up the device's host URL in DevicesDao, builds
 * a GET URL with query parameters, cancels the previous task held in the same field, and starts a
 * new RouteTask. RouteTask does the request on a worker thread, then on the main thread shows a
 * toast for an error message. It passes ROUTE_REFRESH and ROUTE_DEVICE results to the refresh
 * listener and every other type to the result listener. Listeners should be set before requests
 * are made, since a missing listener just drops the result.
 */
package com.torneren.V3.route;

import android.os.AsyncTask;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.more.setting.options.UnitConverter;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.obd.api.DeviceApi;
import com.torneren.V3.provider.dao.DevicesDao;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;

import java.util.TimeZone;

public class DriveRouteParseManager {

    public enum RouteParseType {
        ROUTE_DEVICE, ROUTE_REFRESH, ROUTE_INFO, ROUTE_LIST, ROUTE_DATE
    }

    /**
     * Each task field keeps the latest task of its kind so the next request can cancel it;
     * refreshTask is also used by loadTripInfo, so a refresh and a trip-info load cancel each
     * other.
     */
    private RouteTask deviceTask; // 请求设备信息
    private RouteTask refreshTask;
    private RouteTask dateTask;
    private RouteTask listTask;
    /**
     * One slot per listener kind: setting a new listener replaces the old one for every later
     * result.
     */
    private ResultListener resultListener;
    private RefreshListener refreshListener;
    private DevicesDao devicesDao = new DevicesDao(TornerenApplication.getAppContext());
    private static DriveRouteParseManager instance;

    private DriveRouteParseManager() {
    }

    /**
     * Lazily creates the single instance; once it is set, callers return without taking the lock.
     */
    public static DriveRouteParseManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (DriveRouteParseManager.class) {
            if (instance == null) {
                instance = new DriveRouteParseManager();
            }
        }
        return instance;
    }

    /**
     * 初始化结果监听器
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * 初始化刷新监听器
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * A cancelled AsyncTask does not run onPostExecute, so a superseded request never reaches a
     * listener.
     */
    private void cancelTask(RouteTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * 请求设备
     */
    public void requestDevices() {
        // No parameters are passed because requestRoute ignores them for ROUTE_DEVICE.
        cancelTask(deviceTask);
        deviceTask = new RouteTask(RouteParseType.ROUTE_DEVICE);
        AsyncTaskUtils.execute(deviceTask);
    }

    /**
     * 刷新行程信息
     */
    public void refreshTripInfo(int deviceId) {
        String url = devicesDao.getHostUrl(deviceId);
        // With no stored host URL, no request is sent and the refresh listener is told at once
        // with a null result.
        if (StringUtils.isEmpty(url)) {
            if (this.refreshListener != null) {
                this.refreshListener.onRefresh(RouteParseType.ROUTE_REFRESH, null);
            }
            return;
        }
        long offset = getTimeZoneOffset();
        cancelTask(refreshTask);
        refreshTask = new RouteTask(RouteParseType.ROUTE_REFRESH);
        // For device 7 in UTC+8 this appends "/track/tripInfo?deviceid=7&timeOffset=28800" to the
        // host URL.
        AsyncTaskUtils.execute(refreshTask, url + "/track/tripInfo?deviceid=" + deviceId + "&timeOffset=" + offset);
    }

    /**
     * 打开行程信息
     */
    public void loadTripInfo(int deviceId, long tripId) {
        String url = devicesDao.getHostUrl(deviceId);
        if (StringUtils.isEmpty(url)) {
            if (this.resultListener != null) {
                this.resultListener.onResult(RouteParseType.ROUTE_INFO, null);
            }
            return;
        }
        cancelTask(refreshTask);
        // Typed ROUTE_INFO, so the result goes to resultListener even though the task is held in
        // refreshTask.
        refreshTask = new RouteTask(RouteParseType.ROUTE_INFO);
        AsyncTaskUtils.execute(refreshTask, url + "/track/tripInfo?deviceid=" + deviceId + "&tripid=" + tripId);
    }

    /**
     * 加载每天行程卡片
     */
    public void loadDayTrips(int deviceId, String day) {
        String url = devicesDao.getHostUrl(deviceId);
        if (StringUtils.isEmpty(url)) {
            if (this.resultListener != null) {
                this.resultListener.onResult(RouteParseType.ROUTE_LIST, null);
            }
            return;
        }
        // The server receives the user's unit-system setting along with the day string, which is
        // inserted as given without encoding.
        int munit = UnitConverter.getUnitSystem(TornerenApplication.getAppContext());
        long offset = getTimeZoneOffset();
        cancelTask(listTask);
        listTask = new RouteTask(RouteParseType.ROUTE_LIST);
        AsyncTaskUtils.execute(listTask, url + "/track/dayTrips?deviceid=" + deviceId + "&day=" + day
                + "&munit=" + munit + "&timeOffset=" + offset);
    }

    /**
     * 加载日历
     */
    public void loadMonthTrips(int deviceId, String m) {
        String url = devicesDao.getHostUrl(deviceId);
        if (StringUtils.isEmpty(url)) {
            // Unlike the other loaders, a missing host URL here returns silently and notifies no
            // listener.
            return;
        }
        long offset = getTimeZoneOffset();
        cancelTask(dateTask);
        dateTask = new RouteTask(RouteParseType.ROUTE_DATE);
        AsyncTaskUtils.execute(dateTask, url + "/track/monthTripMap?deviceid=" + deviceId + "&m=" + m
                + "&timeOffset=" + offset);
    }

    private class RouteTask extends AsyncTask<String, Void, HttpResult> {

        private RouteParseType type;

        public RouteTask(RouteParseType type) {
            this.type = type;
        }

        @Override
        protected HttpResult doInBackground(String... params) {
            return requestRoute(params);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            deliverResult(result);
        }

        protected HttpResult requestRoute(String... params) {
            // Only ROUTE_DEVICE works without a URL; every other type needs params[0].
            if (type == RouteParseType.ROUTE_DEVICE) {
                return DeviceApi.getDevices();
            } else {
                return ApiRequester.getInstance().executeGet(params[0]);
            }
        }

        protected void deliverResult(HttpResult result) {
            super.onPostExecute(result);
            // A toast appears only for a non-null result with a non-zero code and a non-empty
            // message; the listener is still called afterwards, with the result as it is,
            // including null.
            if (result != null && result.getCode() != 0 && !StringUtils.isEmpty(result.getMsg())) {
                TopToast.showMessage(result.getMsg(), false);
            }
            // Refresh and device results share the refresh listener, which tells them apart by the
            // type argument.
            if (type == RouteParseType.ROUTE_REFRESH || type == RouteParseType.ROUTE_DEVICE) {
                if (refreshListener != null) {
                    refreshListener.onRefresh(type, result);
                }
            } else {
                if (resultListener != null) {
                    resultListener.onResult(type, result);
                }
            }
        }
    }

    /**
     * 获取偏移时间
     */
    private long getTimeZoneOffset() {
        long timeInMillis = System.currentTimeMillis();
        // getOffset includes daylight saving at the current instant; dividing by 1000 gives
        // seconds, e.g. 28800000 ms for UTC+8 becomes 28800.
        return TimeZone.getDefault().getOffset(timeInMillis) / 1000;
    }

    /**
     * 结果监听器
     */
    public interface ResultListener {
        void onResult(RouteParseType type, HttpResult result);
    }

    /**
     * 刷新结果监听器
     */
    public interface RefreshListener {
        void onRefresh(RouteParseType type, HttpResult result);
    }
}
