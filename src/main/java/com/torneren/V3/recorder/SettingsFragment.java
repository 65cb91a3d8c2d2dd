/*
 * Fills the recorder settings page from the dashcam data held in CCGlobal.device. onCreateView
 * finds the views. refreshDevice then writes the device name, OTA version, used and total TF card
 * space, and whether the HUD button shows. It runs on resume, when the page becomes visible to the
 * user, and on the IOCtrl replies handled in onIOCtrlMessage. Clicks open the states screen or the
 * HUD screen.
 */
package com.torneren.V3.recorder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.recorder.states.RecorderStatesActivity;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.ViewUtil;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;

/**
 * Page 1 of the recorder tab, shown once the dashcam is connected: which dashcam, its version and
 * TF card, and the way to its states screen and, with OBD, the HUD.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private TextView deviceNameView;
    private TextView deviceVersionView;
    private TextView deviceStorageView;
    /**
     * Shown only while CCGlobal.isSupportOBD() is true; this is checked again on every refresh.
     */
    private View hudButton;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recorder_settings, container, false);
        deviceNameView = ViewUtil.findView(view, R.id.recorder_device_name);
        deviceVersionView = ViewUtil.findView(view, R.id.recorder_device_version);
        deviceStorageView = ViewUtil.findView(view, R.id.recorder_device_storage);
        hudButton = ViewUtil.findView(view, R.id.recorder_hud_button);
        hudButton.setOnClickListener(this);
        ViewUtil.setClickListener(view, R.id.recorder_states_button, this);
        return view;
    }

    /**
     * This hint can arrive before onCreateView has run. refreshDevice then returns early, because
     * deviceNameView is still null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshDevice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDevice();
    }

    /**
     * The whole-config reply (asked for when the device reports a change, 45063) becomes the
     * device; it and the TF card and record state replies change what the page shows.
     */
    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        switch (msg.getIOCTRLType()) {
            case 41013:
                // The reply is stored into CCGlobal first, so refreshDevice reads the new values.
                // With the two calls swapped, the page would show the old values.
                CCGlobal.respGetAllConfig_cdr(msg);
                refreshDevice();
                break;
            // These two replies are not stored here. The page only redraws from CCGlobal.device as
            // it stands.
            case 41003:
            case 41103:
                refreshDevice();
                break;
        }
    }

    private void refreshDevice() {
        // Returns early before onCreateView has set the views, or while no device is known, and
        // leaves the texts as they were.
        if (deviceNameView == null || CCGlobal.device == null) {
            return;
        }
        deviceNameView.setText(getString(R.string.recorder_connected_device,
                CCGlobal.device.getWifi_ssid()));
        deviceVersionView.setText(CCGlobal.device.getOtaVersion());
        // Used space is total minus remain. For example, a total of 32 and a remain of 20 shows 12
        // used of 32, in FormatUtil.formatSizeGb's format.
        long total = CCGlobal.device.getTotal();
        deviceStorageView.setText(getString(R.string.recorder_device_storage,
                FormatUtil.formatSizeGb(total - CCGlobal.device.getRemain()),
                FormatUtil.formatSizeGb(total)));
        hudButton.setVisibility(CCGlobal.isSupportOBD() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recorder_states_button:
                startActivityWithFlags(RecorderStatesActivity.class);
                break;
            case R.id.recorder_hud_button:
                startActivityWithFlags(HUDShowActivity.class);
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "SettingsFragment";
    }
}
