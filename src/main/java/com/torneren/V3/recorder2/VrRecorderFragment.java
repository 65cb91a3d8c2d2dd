/*
 * Drives the preview page for 360 devices on top of BaseRecorderFragment, in portrait and in
 * landscape. onViewCreated inflates the portrait VR controls and keeps the original layout params.
 * onConfigurationChanged then swaps between those params and a full-screen landscape layout with
 * an overlay, RecorderVrLandOptView, that is inflated on first use. Portrait buttons and their
 * landscape copies share cases in onClick and call the same videoHelper toggles. The isPortrait
 * flag, set only on orientation changes, steers video taps, the left-panel animation and which way
 * toggleLanPor turns.
 */
package com.torneren.V3.recorder2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torneren.V3.AbsMainActivity;
import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.more.setting.MoreSettingActivity;
import com.torneren.V3.more.setting.options.OptionTables;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.video.UNVideoViewHelper;

import java.util.Arrays;
import java.util.List;

public class VrRecorderFragment extends BaseRecorderFragment {
    private static final String TAG = "b";
    private RelativeLayout videoContainer;
    private ViewStub optViewStub;
    private RecorderVrLandOptView landOptView;
    /**
     * Starts true and is updated only in onConfigurationChanged, so it reflects the last
     * orientation actually applied.
     */
    private boolean isPortrait = true;

    /**
     * Portrait params are the objects inflated from the layout, kept so portrait can restore them.
     */
    private RelativeLayout.LayoutParams portraitContainerParams;
    private RelativeLayout.LayoutParams portraitParams;
    private RelativeLayout.LayoutParams landLayoutParams;
    private RelativeLayout.LayoutParams fullLayoutParams;

    public static VrRecorderFragment newInstance() {
        return new VrRecorderFragment();
    }

    @Override
    protected int getOptType() {
        return 2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoContainer = ViewUtil.findView(view, R.id.video_view_container);
        ViewStub optStub = ViewUtil.findView(view, R.id.vr_recorder_opt_viewstub);
        // Portrait controls are inflated at once; the landscape stub stays uninflated until the
        // first switch to landscape.
        View optView = optStub.inflate();
        ViewUtil.setClickListener(optView, R.id.vr_change_mode, this);
        ViewUtil.setClickListener(optView, R.id.vr_change_lan_por, this);
        ViewUtil.setClickListener(optView, R.id.vr_gyro_touch, this);
        optViewStub = ViewUtil.findView(view,R.id.vr_land_opt_view);
        // Taps on the video reach onClick as recorder_video_view.
        videoView.setOnClickListener(this);
        initLayoutParams(view.getContext());
    }

    private void initLayoutParams(Context context) {
        // Must run after videoContainer and videoView have been found in onViewCreated.
        portraitContainerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        portraitParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        int width = DeviceInfoUtils.getScreenWidth(context);
        int height = DeviceInfoUtils.getScreenHeight(context);
        // Width and height are swapped: screen width 1080 and height 1920 give params 1920 wide by
        // 1080 high.
        landLayoutParams = new RelativeLayout.LayoutParams(height, width);
        // -1 is MATCH_PARENT for both dimensions, so the video fills the container.
        fullLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected UNVideoViewHelper createVideoHelper(Context context) {
        return new UNVideoViewHelper(context, videoView, true);
    }

    @Override
    protected List<String> getShortcutList(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.array_setting_shortcut));
    }

    @Override
    protected String[] getOptionValues(int type) {
        String[] values;
        // Types 1 to 6 map to option name arrays; any other type yields null.
        switch (type) {
            case 1:
                values = getResources().getStringArray(R.array.array_record_delay_time);
                break;
            case 2:
                values = OptionTables.getQualityNames();
                break;
            case 3:
                values = getResources().getStringArray(R.array.array_photo_quality);
                break;
            case 4:
                values = getResources().getStringArray(R.array.array_capture_timing);
                break;
            case 5:
                values = getResources().getStringArray(R.array.array_capture_auto);
                break;
            case 6:
                values = getResources().getStringArray(R.array.array_capture_motion);
                break;
            default:
                values = null;
                break;
        }
        return values;
    }

    @Override
    protected int updateBattery(int battery) {
        // The base class computes the level; it is also mirrored to the landscape overlay once
        // that overlay exists.
        battery = super.updateBattery(battery);
        if (landOptView != null) {
            landOptView.setBatterImageLevel(battery);
        }
        return battery;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the layout untouched, but the panel
        // animation still runs.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            controlBar.setVisibility(View.GONE);
            videoContainer.setLayoutParams(landLayoutParams);
            videoView.setLayoutParams(fullLayoutParams);
            statusBar.setVisibility(View.INVISIBLE);
            setLandOptVisible(true);
            if (videoHelper != null) {
                // In landscape, taps on the render reach onClick; in portrait the listener is
                // removed.
                videoHelper.setRenderClickListener(this);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            controlBar.setVisibility(View.VISIBLE);
            videoContainer.setLayoutParams(portraitContainerParams);
            videoView.setLayoutParams(portraitParams);
            statusBar.setVisibility(View.VISIBLE);
            setLandOptVisible(false);
            if (videoHelper != null) {
                videoHelper.setRenderClickListener(null);
            }
        }
        animateLeftPanel();
    }

    private void animateLeftPanel() {
        // In landscape, setLandOptVisible(true) has just inflated landOptView, so it is non-null
        // here; portrait slides back to 0.
        int translationX = isPortrait ? 0 : landOptView.getLeftLayoutWidth();
        LogUtil.error("left = " + leftPanel.getLeft());
        // Starts from the panel's left edge rather than its current translation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(leftPanel, "translationX", leftPanel.getLeft(), translationX);
        animator.start();
    }

    @Override
    protected void onModeChanged(int mode) {
        super.onModeChanged(mode);
        if (landOptView != null) {
            landOptView.onRecordSwitchChanged(mode);
        }
    }

    /**
     * Hiding also drops the click listener and resets the overlay layout, so the next show starts
     * from the default layout.
     */
    private void setLandOptVisible(boolean visible) {
        if (visible) {
            showLandOptView();
        } else if (landOptView != null) {
            landOptView.setVisibility(View.INVISIBLE);
            landOptView.setViewsClickListener(null);
            landOptView.resetLayout();
        }
    }

    private void showLandOptView() {
        if (landOptView == null) {
            // A ViewStub can inflate only once, so the inflated overlay is cached and later shows
            // just change its visibility.
            landOptView = (RecorderVrLandOptView) optViewStub.inflate();
            landOptView.setLayoutParams(landLayoutParams);
            landOptView.setTabs(getShortcutList(getContext()), getOptType());
        } else {
            landOptView.setVisibility(View.VISIBLE);
        }
        landOptView.setViewsClickListener(this);
        // The overlay copies the portrait mode and thumbnail from their view tags; untagged views
        // give mode 1 and an empty URI.
        Object fullScreenTag = modeView.getTag();
        Object thumbTag = thumbView.getTag();
        int mode = fullScreenTag == null ? 1 : (Integer) fullScreenTag;
        String uri = thumbTag == null ? "" : (String) thumbTag;
        landOptView.onThumbUpdated(mode, uri);
    }

    @Override
    public void onClick(View v) {
        // The base class handles shared ids first; each VR action below has a portrait id and a
        // landscape id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.vr_change_lan_por:
            case R.id.vr_land_change_lan_por:
                toggleLanPor();
                break;
            case R.id.vr_change_mode:
            case R.id.vr_land_change_mode:
                changeVrMode((ImageView) v);
                break;
            case R.id.vr_gyro_touch:
            case R.id.vr_land_gyro_touch:
                toggleGyroTouch((ImageView) v);
                break;
            case R.id.vr_land_stereo_mono:
                toggleStereoMono((ImageView) v);
                break;
            case R.id.vr_land_lan_set:
                // The toggle leaves landscape before the settings screen opens; the thumbnail case
                // below does the same.
                toggleLanPor();
                startActivityWithFlags(MoreSettingActivity.class);
                break;
            case R.id.vr_land_take_photo:
                takePhoto(0);
                break;
            case R.id.vr_land_current_mode:
                // The overlay stores the target mode as an Integer tag on this view.
                int mode = (Integer) v.getTag();
                changeMode(mode);
                break;
            case R.id.vr_land_thumb_view:
                toggleLanPor();
                openThumbList();
                break;
            case R.id.recorder_video_view:
                // A tap on the video in landscape slides the overlay's bars out or back.
                if (!isPortrait) {
                    optHideTask.run();
                }
                break;
            default:
                break;
        }
    }

    private void toggleGyroTouch(ImageView v) {
        if (DeviceInfoUtils.hasGyroscope(TornerenApplication.getAppContext())) {
            if (videoHelper != null) {
                boolean gyroOpen = videoHelper.gyroTouchSwitch();
                // Open gyro shows level 0 and closed shows 1, the reverse of the stereo toggle's
                // level mapping.
                v.setImageLevel(gyroOpen ? 0 : 1);
            }
        } else {
            TopToast.showMessageRes(R.string.toast_not_support_operation, false);
        }

    }

    private void toggleStereoMono(ImageView v) {
        if (videoHelper != null) {
            boolean stereo = videoHelper.stereoMonoSwitch();
            v.setImageLevel(stereo ? 1 : 0);
        }
    }

    private void changeVrMode(ImageView v) {
        if (videoHelper != null) {
            int mode = videoHelper.changeVRMode();
            // The mode returned by the helper is used directly as the icon level.
            v.setImageLevel(mode);
        }
    }

    private void toggleLanPor() {
        AbsMainActivity activity = (AbsMainActivity) getActivity();
        if (activity != null) {
            // Passing isPortrait asks for landscape from portrait, and asks to leave landscape
            // otherwise.
            activity.setLandscape(isPortrait);
        }
    }

    /**
     * Slides the overlay bars in or out; does nothing before the overlay has been inflated.
     */
    private Runnable optHideTask = new Runnable() {
        @Override
        public void run() {
            if (landOptView != null) {
                landOptView.toggleLayout();
            }
        }
    };
}
