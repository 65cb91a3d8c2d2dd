package com.torneren.V3.recorder2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.media.MediaFileListActivity;
import com.torneren.V3.media.category.MediaCategories;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.video.UNVideoViewHelper;

import java.util.List;

/**
 * A recorder page with the live video: the video view with its status bar (battery) and left
 * panel, the control bar below it (capture mode, thumbnail of the latest file). The mode view's
 * tag is the selected shortcut (capture mode) index, the thumbnail view's tag the device path of
 * the latest file. Record states (41103) update mode, battery and mute; subclasses add their
 * option bars.
 */
public abstract class BaseRecorderFragment extends BaseFragment implements View.OnClickListener {
    protected View videoView;
    protected View controlBar;
    protected View statusBar;
    protected View leftPanel;
    protected ImageView modeView;
    protected ImageView thumbView;
    protected UNVideoViewHelper videoHelper;
    private ImageView batteryView;
    private ShortcutSettingDialog modeDialog;

    protected abstract UNVideoViewHelper createVideoHelper(Context context);

    /** The values of shortcut option 1 to 6 (see RecorderVrLandOptView). */
    protected abstract String[] getOptionValues(int option);

    /** The capture modes, in shortcut order. */
    protected abstract List<String> getShortcutList(Context context);

    /** The first photo mode among the shortcuts; modes before it record video. */
    protected abstract int getOptType();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recorder_video, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        videoView = ViewUtil.findView(v, R.id.recorder_video_view);
        controlBar = ViewUtil.findView(v, R.id.recorder_control_bar);
        statusBar = ViewUtil.findView(v, R.id.recorder_status_bar);
        leftPanel = ViewUtil.findView(v, R.id.recorder_left_panel);
        batteryView = ViewUtil.findView(v, R.id.recorder_battery_icon);
        modeView = ViewUtil.findView(v, R.id.recorder_mode_view);
        thumbView = ViewUtil.findView(v, R.id.recorder_thumb_view);
        modeView.setOnClickListener(this);
        thumbView.setOnClickListener(this);
    }

    public UNVideoViewHelper getVideoHelper(Context context) {
        if (videoHelper == null) {
            videoHelper = createVideoHelper(context);
        }
        return videoHelper;
    }

    /** The stream runs: the video shows with the device's current states. */
    public void startVideo() {
        getVideoHelper(getContext()).setVideoViewShow(true);
        showDeviceStates();
    }

    public void releaseVideo() {
        if (videoHelper != null) {
            videoHelper.setVideoViewShow(false);
        }
    }

    private void showDeviceStates() {
        if (CCGlobal.device != null) {
            onModeChanged(CCGlobal.device.getRecord_switch());
            updateBattery(CCGlobal.device.getBattery_percent());
            updateMuteIcon(CCGlobal.device.getRecord_sound());
        }
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        // RecorderMainFragment stores the states in CCGlobal.device before handing them on.
        if (msg.getIOCTRLType() == 41103) {
            showDeviceStates();
        }
    }

    /** The record switch changed (0 idle, above 0 recording). */
    protected void onModeChanged(int recordSwitch) {
        modeView.setActivated(recordSwitch > 0);
    }

    /** Shows the battery percentage and returns the icon level used. */
    protected int updateBattery(int battery) {
        if (batteryView != null) {
            batteryView.setImageLevel(battery);
        }
        return battery;
    }

    protected void updateMuteIcon(int value) {
    }

    /** Selects a capture mode (a shortcut index). */
    protected void changeMode(int mode) {
        modeView.setTag(mode);
        modeView.setImageLevel(mode);
    }

    /**
     * No photo command exists on this link: a photo is taken with the device's own button, so
     * the page says the operation is not supported.
     */
    protected void takePhoto(int delay) {
        TopToast.showMessageRes(R.string.toast_not_support_operation, false);
    }

    /** The device's files, newest first. */
    protected void openThumbList() {
        Intent intent = new Intent(getContext(), MediaFileListActivity.class);
        intent.putExtra(MediaFileListActivity.CATEGORY, MediaCategories.CATEGORY_ALL);
        intent.putExtra(MediaFileListActivity.CATEGORY_TITLE, R.string.main_tab_media);
        intent.putExtra(MediaFileListActivity.MEDIA_FROM, MediaFileListActivity.FROM_DOWNLOAD);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    /** Turns the screen between portrait and landscape. */
    protected void onClickLanPor() {
        boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        getActivity().setRequestedOrientation(portrait
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void showModeDialog() {
        if (modeDialog == null) {
            modeDialog = new ShortcutSettingDialog(getContext());
            modeDialog.setListener(new ShortcutSettingDialog.OnShortcutSelectedListener() {
                @Override
                public void onSelected(int index, int settingType) {
                    changeMode(index);
                }
            });
        }
        List<String> modes = getShortcutList(getContext());
        Object tag = modeView.getTag();
        modeDialog.show();
        modeDialog.setup(R.string.setting_shortcut_mode, modes.toArray(new String[modes.size()]), 0,
                tag == null ? 1 : (Integer) tag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recorder_mode_view:
                showModeDialog();
                break;
            case R.id.recorder_thumb_view:
                openThumbList();
                break;
        }
    }
}
