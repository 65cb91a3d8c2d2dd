/*
 * Shows one device's trip on a map, which the subclass draws. Device and trip fetches go out
 * through the shared DriveRouteParseManager and come back in onRefresh. A device result fills the
 * device list and selects a device, which asks for that device's trip. A trip result, or a trip
 * picked in DriveRouteListActivity, goes to showRoute, which fills the summary views and has the
 * map draw the track either plain or by speed. The speed switch only changes which drawing is
 * shown; it does not refetch.
 */
package com.torneren.V3.route;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.model.DeviceEntity;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.model.RouteInfoEntity;
import com.torneren.V3.model.RouteTrack;
import com.torneren.V3.provider.dao.DevicesDao;
import com.torneren.V3.user.login.LoginActivity;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.Calendar;
import java.util.List;

/**
 * The route tab: the chosen device's latest trip, or the one opened from the trip list, drawn by
 * the subclass's map with its summary above it. The device list is fetched once per view, and
 * again on the login broadcast, and stored in the devices table, which gives each device's track
 * host.
 */
public abstract class BaseRouteFragment extends BaseFragment implements View.OnClickListener,
        DriveRouteParseManager.RefreshListener, DevicesListDialog.OnDeviceSelectedListener {

    /**
     * Request code that onActivityResult uses to recognise the trip list's reply.
     */
    private static final int REQUEST_ROUTE_LIST = 1;
    /**
     * Indexed by speed band, the same colours RouteMarkerHelper gives its bubbles.
     */
    private static final int[] speedColors = new int[]{
            Color.rgb(255, 32, 69),
            Color.rgb(255, 204, 0),
            Color.rgb(0, 176, 68)
    };

    /**
     * The trip summary over the map, hidden until the map has loaded.
     */
    protected View loadingView;
    /**
     * Shared by subclasses to place start, end and speed markers on their map.
     */
    protected RouteMarkerHelper markerHelper;
    private DriveRouteHeadView headView;
    private DriveRouteDetailView detailView;
    private TextView deviceView;
    private CompoundButton speedView;
    private DriveRouteParseManager parseManager;
    /**
     * Server list, or the stored one when offline; never null once onRefresh has handled a device
     * result, because parseDevices falls back to an empty list.
     */
    private List<DeviceEntity> devices;
    /**
     * 0 until a device is selected; openRouteList does nothing while it is 0.
     */
    private int deviceId;
    /**
     * Trip currently shown; showTracks redraws it when the speed switch changes, and openRouteList
     * takes its start day.
     */
    private RouteInfoEntity routeInfo;

    /**
     * Returns whether a map existed to clear.
     */
    protected abstract boolean clearMap();

    /**
     * Draws the plain track and frames the camera on it.
     */
    protected abstract void drawRoute(List<RouteTrack> tracks);

    /**
     * Draws the track coloured by speed band, using speedColor and isSameSpeedBand.
     */
    protected abstract void drawSpeedRoute(List<RouteTrack> tracks);

    /**
     * Called once the map has loaded; RouteFragment reveals loadingView here.
     */
    public abstract void onMapLoaded();

    @Override
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        markerHelper = RouteMarkerHelper.getInstance(getContext());
        parseManager = DriveRouteParseManager.getInstance();
        loadingView = ViewUtil.findView(view, R.id.route_info_view);
        headView = ViewUtil.findView(view, R.id.route_head_view);
        detailView = ViewUtil.findView(view, R.id.route_detail_view);
        deviceView = ViewUtil.findView(view, R.id.route_device_view);
        speedView = ViewUtil.findView(view, R.id.route_speed_view);
        deviceView.setOnClickListener(this);
        speedView.setOnClickListener(this);
        ViewUtil.findView(view, R.id.route_list_view).setOnClickListener(this);
        parseManager.setRefreshListener(this);
        // First device fetch for this view; its result reaches onRefresh, which then requests the
        // selected device's trip.
        parseManager.requestDevices();
        // Registered here and unregistered in onDestroyView, so each view holds exactly one
        // registration.
        getContext().registerReceiver(loginReceiver, new IntentFilter(LoginActivity.LOGIN_ACTION));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(loginReceiver);
    }

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            parseManager.setRefreshListener(BaseRouteFragment.this);
            // After a login the device list may differ, so it is fetched again and routed back to
            // this page.
            parseManager.requestDevices();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The manager comes from getInstance and is shared, so the listener is set again on each
        // resume so that later results reach this page.
        parseManager.setRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.route_device_view:
                // With no devices there is nothing to choose, so the dialog is not shown.
                if (!CommonUtil.isListEmpty(devices)) {
                    DevicesListDialog dialog = new DevicesListDialog(getActivity());
                    dialog.setOnDeviceSelectedListener(this);
                    dialog.show();
                    // The current deviceId is passed along so the dialog can mark the selected
                    // device; a choice comes back through onDeviceSelected.
                    dialog.setDevices(deviceId, devices);
                }
                break;
            case R.id.route_list_view:
                openRouteList();
                break;
            case R.id.route_speed_view:
                // Redraws the shown trip, plain or by speed, to match the switch's new state.
                showTracks();
                break;
        }
    }

    /**
     * Opens the trip list on the day of the shown trip, or today.
     */
    private void openRouteList() {
        if (deviceId == 0) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // A start time of 0 or less counts as unknown, so the calendar stays on today.
        if (routeInfo != null && routeInfo.getStart_time() > 0) {
            calendar.setTimeInMillis(routeInfo.getStart_time());
        }
        Intent intent = new Intent(getContext(), DriveRouteListActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("year", calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so for example March is sent as 2.
        intent.putExtra("month", calendar.get(Calendar.MONTH));
        intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        startActivityForResult(intent, REQUEST_ROUTE_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ROUTE_LIST && resultCode == Activity.RESULT_OK && data != null) {
            // The trip list returns the chosen trip as JSON under "drive_info"; an empty or
            // unparseable string yields null, which clears the map.
            showRoute(parseRoute(data.getStringExtra("drive_info")));
        }
    }

    @Override
    public void onDeviceSelected(DeviceEntity entity) {
        selectDevice(entity);
    }

    @Override
    public void onRefresh(DriveRouteParseManager.RouteParseType type, HttpResult result) {
        // Results arrive asynchronously and can come after the fragment has left its activity,
        // when getContext would return null.
        if (!isAdded()) {
            return;
        }
        if (type == DriveRouteParseManager.RouteParseType.ROUTE_DEVICE) {
            DevicesDao devicesDao = new DevicesDao(getContext());
            if (result != null && result.getCode() == 0) {
                devices = parseDevices(result.getData());
                // A successful fetch replaces the stored table, so the offline fallback below
                // returns this same list.
                devicesDao.replaceAll(devices);
            } else {
                // Offline: the devices stored last time.
                devices = devicesDao.queryAll();
            }
            DeviceEntity selected = null;
            // Keeps the first device unless one matches the current deviceId. For example, with
            // ids 5, 7, 9 and deviceId 7, selected becomes 7; with deviceId 0 it stays 5.
            for (DeviceEntity device : devices) {
                if (selected == null || device.getDevice_id() == deviceId) {
                    selected = device;
                }
            }
            // An empty list selects nothing, so the last shown trip stays.
            if (selected != null) {
                selectDevice(selected);
            }
        } else {
            // Any other result type is a trip; a failed request shows no trip and clears the map.
            showRoute(result != null && result.getCode() == 0 ? parseRoute(result.getData()) : null);
        }
    }

    private void selectDevice(DeviceEntity device) {
        deviceId = device.getDevice_id();
        // The device's mark is shown when set, otherwise its serial.
        deviceView.setText(StringUtils.isEmpty(device.getMark()) ? device.getSn() : device.getMark());
        parseManager.refreshTripInfo(deviceId);
    }

    private void showRoute(RouteInfoEntity info) {
        routeInfo = info;
        // The summary views get the info even when it is null, so an empty result resets them.
        headView.setRouteInfo(info);
        detailView.setRouteInfo(info);
        if (info == null || CommonUtil.isListEmpty(info.getTracks())) {
            clearMap();
            return;
        }
        // drawRoute frames the camera on the whole track; the speed drawing reuses that frame.
        drawRoute(info.getTracks());
        // When the speed switch is on, this redraws over the plain drawing.
        showTracks();
    }

    private void showTracks() {
        // Nothing to draw without tracks; the map was already cleared in showRoute.
        if (routeInfo == null || CommonUtil.isListEmpty(routeInfo.getTracks())) {
            return;
        }
        if (speedView.isChecked()) {
            drawSpeedRoute(routeInfo.getTracks());
        } else {
            drawRoute(routeInfo.getTracks());
        }
    }

    private static List<DeviceEntity> parseDevices(String data) {
        try {
            List<DeviceEntity> list = JSON.parseArray(data, DeviceEntity.class);
            if (list != null) {
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Bad or null JSON yields an empty list, so callers can iterate without a null check.
        return ListFactory.newArrayList();
    }

    private static RouteInfoEntity parseRoute(String data) {
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        try {
            return JSON.parseObject(data, RouteInfoEntity.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 0 below 18, 1 below 35, 2 otherwise.
     */
    private static int speedBand(int speed) {
        // For example, 17 is band 0, 18 is band 1, and 35 is band 2.
        return speed < 18 ? 0 : (speed < 35 ? 1 : 2);
    }

    protected int speedColor(int speed) {
        // The band indexes speedColors, so a speed of 20 gets the second colour.
        return speedColors[speedBand(speed)];
    }

    protected boolean isSameSpeedBand(int speed1, int speed2) {
        // For example, 17 and 18 differ, which starts a new coloured run in drawSpeedRoute.
        return speedBand(speed1) == speedBand(speed2);
    }
}
