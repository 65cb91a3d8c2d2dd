/*
 * Landscape overlay for the VR recorder screen: left, top and right control panels plus a row of
 * mode tabs, which can slide off screen together and back. setTabs builds the tab row, and tapping
 * a tab or a thumbnail update runs selectTab. selectTab stores the tab index as the tag of the
 * current-mode icon and fills the ratio and setting texts from the shared device state in
 * CCGlobal.device. Tapping the setting area opens a ShortcutSettingDialog for that tab's option;
 * the picked index is written back to the device state, shown, and sent to the device as an IOCtrl
 * message. onFinishInflate must run before any other method, since the view fields are looked up
 * there.
 */
package com.torneren.V3.recorder2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.more.setting.options.OptionTables;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class RecorderVrLandOptView extends RelativeLayout {
    private View leftLayout, rightLayout, topLayout;
    /**
     * Created lazily on the first settings tap by ensureSettingDialog and reused afterwards.
     */
    private ShortcutSettingDialog settingDialog;
    private MagicIndicator magicIndicator;

    private ImageView batteryIcon;
    private ImageView currentModeView;
    private ImageView thumbView;
    private ImageView takePhotoView;
    private ImageView stereoMonoView;
    private TextView ratioView;
    private TextView settingText;
    private TextView settingTagText;
    private View settingLayout;

    /**
     * True while the panels are on screen; flipped by toggleLayout and set back to true by
     * resetLayout.
     */
    private boolean expanded = true;
    private AnimatorSet animatorSet;
    /**
     * Tab index passed to setTabs; selectTab compares against it to pick which setting the ratio
     * text shows.
     */
    private int initialTab = 0;

    public RecorderVrLandOptView(Context context) {
        this(context, null);
    }

    public RecorderVrLandOptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderVrLandOptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // animatorSet always holds the latest slide, so toggleLayout can cancel a slide that is
        // still running before starting the opposite one.
        animatorSet = new AnimatorSet();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftLayout = ViewUtil.findView(this, R.id.left_layout);
        rightLayout = ViewUtil.findView(this, R.id.right_layout);
        topLayout = ViewUtil.findView(this, R.id.top_layout);
        magicIndicator = ViewUtil.findView(this, R.id.vr_land_magic_indicator);
        batteryIcon = ViewUtil.findView(leftLayout, R.id.vr_land_batter_icon);
        stereoMonoView = ViewUtil.findView(leftLayout, R.id.vr_land_stereo_mono);
        ratioView = ViewUtil.findView(topLayout, R.id.vr_land_ratio_view);
        currentModeView = ViewUtil.findView(rightLayout, R.id.vr_land_current_mode);
        settingLayout = ViewUtil.findView(rightLayout, R.id.vr_land_setting_layout);
        takePhotoView = ViewUtil.findView(rightLayout, R.id.vr_land_take_photo);
        settingTagText = ViewUtil.findView(rightLayout, R.id.vr_land_setting_tag);
        settingText = ViewUtil.findView(rightLayout, R.id.vr_land_setting);
        thumbView = ViewUtil.findView(rightLayout, R.id.vr_land_thumb_view);

        ImageView touchView = ViewUtil.findView(leftLayout, R.id.vr_land_gyro_touch);
        // Image level 1 when the phone reports a gyroscope, otherwise 0.
        touchView.setImageLevel(DeviceInfoUtils.hasGyroscope(getContext()) ? 1 : 0);
    }

    /**
     * A new navigator is built on each call, so calling it again rebuilds the whole tab row.
     * selectedIndex does not call selectTab, so the setting texts stay unchanged until a tab is
     * tapped or onThumbUpdated runs.
     */
    public void setTabs(final List<String> titles, final int selectedIndex) {
        initialTab = selectedIndex;
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setSkimOver(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list gives an empty tab row, so getTitleView is never asked for an entry.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(titles.get(index));
                titleView.setTextSize(20);
                titleView.setNormalColor(Color.WHITE);
                // Only titles other than selectedIndex get the blue selected color and a click
                // listener; the initial title stays white and tapping it does nothing.
                if (index != selectedIndex) {
                    titleView.setSelectedColor(getResources().getColor(R.color.torneren_blue));
                    titleView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectTab(index);
                        }
                    });
                }
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                BezierPagerIndicator indicator = new BezierPagerIndicator(context);
                indicator.setYOffset(UIUtil.dip2px(context, 33));
                indicator.setColors(getResources().getColor(R.color.torneren_blue));
                return indicator;
            }
        });
        magicIndicator.setNavigator(navigator);
    }

    /**
     * Moves the indicator to index and refreshes the mode icon, ratio text and setting item from
     * the device state. The tab is remembered as the tag of currentModeView, which
     * updateRecordingUi and the setting tap handler read back as the current tab.
     */
    private void selectTab(int index) {
        Integer tagTab = (Integer) currentModeView.getTag();
        // Reselecting the tab already shown returns early, so nothing is redrawn.
        if (tagTab != null && tagTab == index) {
            return;
        }

        // The indicator is driven directly with scroll and select calls, since no pager feeds it.
        magicIndicator.onPageScrolled(index, 0, 0);
        magicIndicator.onPageSelected(index);

        // Tabs left of the initial tab show the video resolution (table 2) in the ratio text; the
        // initial tab and those right of it show the photo quality (table 3). For example, with
        // initialTab 2, tab 1 shows a resolution and tab 3 a photo quality.
        if (index < initialTab) {
            showSettingValue(ratioView, 2, CCGlobal.device.getRecord_quality());
        } else {
            showSettingValue(ratioView, 3, CCGlobal.device.getPhoto_quality());
        }
        int modeIconLevel = index;
        // While the record switch is above 0, tabs 0 to 2 all get icon level 2; e.g. index 1 with
        // switch 1 gives level 2, while index 4 keeps level 4.
        if (index <= 2 && CCGlobal.device.getRecord_switch() > 0) {
            modeIconLevel = 2;
        }
        currentModeView.setImageLevel(modeIconLevel);
        currentModeView.setTag(index);
        refreshSettingItem(index);
    }

    /**
     * Shows the label and current value for the tab; each tab reads one device setting and one
     * option table.
     */
    private void refreshSettingItem(int index) {
        settingLayout.setVisibility(VISIBLE);
        takePhotoView.setVisibility(INVISIBLE);
        switch (index) {
            case 0: {
                settingTagText.setText(R.string.setting_shortcut_interval);
                int recordDelay = CCGlobal.device.getRecord_delayp();
                showSettingValue(settingText, 1, recordDelay);
                break;
            }

            case 1: {
                settingTagText.setText(R.string.setting_video_resolution);
                int videoQuality = CCGlobal.device.getRecord_quality();
                showSettingValue(settingText, 2, videoQuality);
                break;
            }

            case 3: {
                settingTagText.setText(R.string.setting_photo_quality);
                int photoQuality = CCGlobal.device.getPhoto_quality();
                showSettingValue(settingText, 3, photoQuality);
                break;
            }

            case 4: {
                settingTagText.setText(R.string.setting_shortcut_frequency);
                // Device counts start at 1 while option lists start at 0, so a stored 3 shows
                // entry 2, and a stored 0 or less is clamped to entry 0. Tabs 5 and 6 use the same
                // shift.
                int timingTimes = CCGlobal.device.getPhoto_timetakephotos() - 1;
                if (timingTimes < 0) {
                    timingTimes = 0;
                }
                showSettingValue(settingText, 4, timingTimes);
                break;
            }

            case 5: {
                settingTagText.setText(R.string.setting_shortcut_interval);
                int autoTimes = CCGlobal.device.getPhoto_automatictakephotos() - 1;
                if (autoTimes < 0) {
                    autoTimes = 0;
                }
                showSettingValue(settingText, 5, autoTimes);
                break;
            }

            case 6: {
                settingTagText.setText(R.string.setting_shortcut_frequency);
                int motionTimes = CCGlobal.device.getMotion_take_photo_mode() - 1;
                if (motionTimes < 0) {
                    motionTimes = 0;
                }
                showSettingValue(settingText, 6, motionTimes);
                break;
            }
        }
        // Overrides the visibility set at the top: while the record switch is above 0, the
        // take-photo button replaces the setting area.
        if (CCGlobal.device.getRecord_switch() > 0) {
            settingLayout.setVisibility(INVISIBLE);
            takePhotoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the entry at selectedIndex of the table. When CommonUtil.isArrayEmpty rejects the
     * table, or the index falls outside it, the text is left unchanged; e.g. index 5 on a 3-entry
     * table does nothing.
     */
    private void showSettingValue(TextView textView, int tableType, int selectedIndex) {
        String[] optionValues = getOptionValues(tableType);
        if (CommonUtil.isArrayEmpty(optionValues) || selectedIndex < 0 || selectedIndex >= optionValues.length)
            return;
        textView.setText(optionValues[selectedIndex]);
    }

    public void onThumbUpdated(int index, String thumb) {
        loadThumb(thumb);
        // The tab is selected after the thumbnail load is started, then the record switch state is
        // reapplied.
        selectTabAndRefresh(index);
    }

    public void setBatterImageLevel(int level) {
        batteryIcon.setImageLevel(level);
    }

    private void selectTabAndRefresh(int index) {
        selectTab(index);
        // Runs even when selectTab returned early for an unchanged tab, so the recording controls
        // are always brought up to date.
        onRecordSwitchChanged(CCGlobal.device.getRecord_switch());
    }

    public void onRecordSwitchChanged(int level) {
        updateRecordingUi(level);
    }

    private void updateRecordingUi(int switchValue) {
        // While the switch is above 0, the tab row and setting area hide and the take-photo button
        // shows; at 0 or below it is the reverse.
        if (switchValue > 0) {
            magicIndicator.setVisibility(INVISIBLE);
            settingLayout.setVisibility(INVISIBLE);
            takePhotoView.setVisibility(VISIBLE);
        } else {
            magicIndicator.setVisibility(VISIBLE);
            settingLayout.setVisibility(VISIBLE);
            takePhotoView.setVisibility(INVISIBLE);
        }
        Integer tab = (Integer) currentModeView.getTag();
        // With no tab chosen yet, tab 1 is assumed.
        int currentTab = tab == null ? 1 : tab;
        int modeIconLevel = currentTab;
        // Only tabs 0 and 1 change the icon here: with switchValue above 0 the level becomes
        // switchValue + 1 (switch 1 gives level 2), otherwise the tab's own index. Tabs 2 and up
        // keep the level selectTab set.
        if (currentTab < 2) {
            modeIconLevel = switchValue > 0 ? switchValue + 1 : currentTab;
            currentModeView.setImageLevel(modeIconLevel);
        }
    }

    private void loadThumb(String thumb) {
        // An empty path leaves the previous thumbnail in place; otherwise the path is appended to
        // the device host to form the image URL.
        if (!StringUtils.isEmpty(thumb)) {
            String thumbUrl = CCGlobal.getDeviceHost() + thumb;
            ImageLoader.getInstance().displayImage(thumbUrl, thumbView, ImageOptionsUtils.getPlaceholderOptions());
        }
    }

    public int getLeftLayoutWidth() {
        // Before the first layout pass the width is 0, so 54dp is returned instead; e.g. at
        // density 2 that is 108 px.
        return leftLayout.getWidth() == 0 ? UIUtil.dip2px(getContext(), 54) : leftLayout.getWidth();
    }

    /**
     * Slides the four panels out by their own size (left panel left, top panel up, right panel
     * right, tab row down) or back in, over 300 ms, and returns the new expanded state. Distances
     * come from current sizes, so before layout a panel of size 0 does not move.
     */
    public boolean toggleLayout() {
        // Stop any slide still running, then build the new slide in a fresh set.
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        if (expanded) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(leftLayout, "translationX", 0, -leftLayout.getWidth()),
                    ObjectAnimator.ofFloat(topLayout, "translationY", 0, -topLayout.getHeight()),
                    ObjectAnimator.ofFloat(rightLayout, "translationX", 0, rightLayout.getWidth()),
                    ObjectAnimator.ofFloat(magicIndicator, "translationY", 0, magicIndicator.getHeight())
            );
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(leftLayout, "translationX", -leftLayout.getWidth(), 0),
                    ObjectAnimator.ofFloat(topLayout, "translationY", -topLayout.getHeight(), 0),
                    ObjectAnimator.ofFloat(rightLayout, "translationX", rightLayout.getWidth(), 0),
                    ObjectAnimator.ofFloat(magicIndicator, "translationY", magicIndicator.getHeight(), 0)

            );
        }
        animatorSet.setDuration(300).start();
        // The flag flips when the slide starts, not when it ends.
        expanded = !expanded;
        return expanded;
    }

    /**
     * Puts the panels back on screen at once (duration 0) and clears the tab tag and the
     * stereo/mono level. With the tag cleared, the next selectTab is never skipped as a reselect.
     */
    public void resetLayout() {
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(leftLayout, "translationX", -leftLayout.getWidth(), 0),
                ObjectAnimator.ofFloat(topLayout, "translationY", -topLayout.getWidth(), 0),
                ObjectAnimator.ofFloat(rightLayout, "translationX", rightLayout.getWidth(), 0),
                ObjectAnimator.ofFloat(magicIndicator, "translationY", magicIndicator.getHeight(), 0)
        );
        animatorSet.setDuration(0).start();
        expanded = true;
        currentModeView.setTag(null);
        stereoMonoView.setImageLevel(0);
    }

    /**
     * Routes the panel controls to the caller's listener.
     */
    public void setViewsClickListener(OnClickListener listener) {
        ViewUtil.setClickListener(leftLayout, R.id.vr_land_change_lan_por, listener);
        ViewUtil.setClickListener(leftLayout, R.id.vr_land_change_mode, listener);
        ViewUtil.setClickListener(leftLayout, R.id.vr_land_gyro_touch, listener);
        ViewUtil.setClickListener(leftLayout, R.id.vr_land_stereo_mono, listener);
        ViewUtil.setClickListener(rightLayout, R.id.vr_land_lan_set, listener);
        ViewUtil.setClickListener(rightLayout, R.id.vr_land_setting_layout, listener);
        ViewUtil.setClickListener(rightLayout, R.id.vr_land_take_photo, listener);
        ViewUtil.setClickListener(rightLayout, R.id.vr_land_current_mode, listener);
        ViewUtil.setClickListener(rightLayout, R.id.vr_land_thumb_view, listener);
        // The setting area is also in the list above, but this later call replaces that listener,
        // so its taps open the settings dialog instead of reaching the caller.
        settingLayout.setOnClickListener(iconClickListener);
    }

    // Table types: 1 record delay, 2 video resolution, 3 photo quality,
    // 4 timed capture, 5 auto capture, 6 motion capture
    private String[] getOptionValues(int table) {
        // Unknown table types return null. Table 2 comes from OptionTables; the others are
        // string-array resources.
        String[] array = null;
        switch (table) {
            case 2:
                array = OptionTables.getQualityNames();
                break;

            case 1:
                array = getResources().getStringArray(R.array.array_record_delay_time);
                break;

            case 3:
                array = getResources().getStringArray(R.array.array_photo_quality);
                break;

            case 4:
                array = getResources().getStringArray(R.array.array_capture_timing);
                break;

            case 5:
                array = getResources().getStringArray(R.array.array_capture_auto);
                break;

            case 6:
                array = getResources().getStringArray(R.array.array_capture_motion);
                break;
        }
        return array;
    }

    /**
     * Opens the picker with the tab's title, option table, device command code and current value
     * as a list index. Tabs 4 to 6 use the same minus-one shift and clamp as refreshSettingItem,
     * so the picker starts on the shown entry. Other tabs, such as 2, open nothing.
     */
    private void onIconClicked(int index) {
        switch (index) {
            case 0:
                showSettingDialog(R.string.setting_shortcut_interval, 1, 41028, CCGlobal.device.getRecord_delayp());
                break;

            case 1:
                showSettingDialog(R.string.setting_video_resolution, 2, 40961, CCGlobal.device.getRecord_quality());
                break;

            case 3:
                showSettingDialog(R.string.setting_photo_quality, 3, 40965, CCGlobal.device.getPhoto_quality());
                break;

            case 4: {
                int timingTimes = CCGlobal.device.getPhoto_timetakephotos() - 1;
                showSettingDialog(R.string.setting_shortcut_frequency, 4, 41036, timingTimes < 0 ? 0 : timingTimes);
                break;
            }
            case 5: {
                int shutterTimes = CCGlobal.device.getPhoto_automatictakephotos() - 1;
                showSettingDialog(R.string.setting_shortcut_interval, 5, 41038, shutterTimes < 0 ? 0 : shutterTimes);
                break;
            }
            case 6: {
                int shutterTimes = CCGlobal.device.getMotion_take_photo_mode() - 1;
                showSettingDialog(R.string.setting_shortcut_frequency, 6, 41048, shutterTimes < 0 ? 0 : shutterTimes);
                break;
            }
        }

    }

    /**
     * Set on the setting area by setViewsClickListener.
     */
    private OnClickListener iconClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until a tab is selected.
            Integer tab = (Integer) currentModeView.getTag();
            if (tab != null) {
                onIconClicked(tab);
            }
        }
    };

    /**
     * Position is computed once, from where settingText sits when the first dialog is made. With
     * END gravity, x is the distance from the right screen edge, so the dialog's right edge lines
     * up with the text's left edge; e.g. screen width 1920 and text at x 1500 give 420.
     */
    private void ensureSettingDialog() {
        if (settingDialog == null) {
            settingDialog = new ShortcutSettingDialog(getContext());
            settingDialog.setListener(pickerListener);
            int[] location = new int[2];
            settingText.getLocationOnScreen(location);
            int x = DeviceInfoUtils.getScreenWidth(getContext()) - location[0];
            settingDialog.setPosition(x, 40);
        }
    }

    // settingType is the device command code the picked value is sent with
    private ShortcutSettingDialog.OnShortcutSelectedListener pickerListener = new ShortcutSettingDialog.OnShortcutSelectedListener() {
        // Writes the picked index to the shared device state, shows it, and sends it to the
        // device; for resolution and photo quality the top ratio text is updated too.
        @Override
        public void onSelected(int index, int settingType) {
            switch (settingType) {
                // Resolution, photo quality and record delay are stored and sent on every pick,
                // even when unchanged.
                case 40961:
                    CCGlobal.device.setRecord_quality(index);
                    showSettingValue(settingText, 2, index);
                    showSettingValue(ratioView, 2, index);
                    sendSetting(settingType, index);
                    break;

                case 40965:
                    CCGlobal.device.setPhoto_quality(index);
                    showSettingValue(settingText, 3, index);
                    showSettingValue(ratioView, 3, index);
                    sendSetting(settingType, index);
                    break;

                // Count options store and send index + 1, matching the minus-one shift used when
                // opening the picker, and do nothing if the value is unchanged; e.g. picking 2
                // when the stored count is 3 sends nothing, while picking 0 sends 1.
                case 41036: {
                    int takePhotos = CCGlobal.device.getPhoto_timetakephotos();
                    if (takePhotos != index + 1) {
                        CCGlobal.device.setPhoto_timetakephotos(index + 1);
                        showSettingValue(settingText, 4, index);
                        sendSetting(settingType, index + 1);
                    }
                    break;
                }
                case 41038: {
                    int shutterTimes = CCGlobal.device.getPhoto_automatictakephotos();
                    if (shutterTimes != index + 1) {
                        CCGlobal.device.setPhoto_automatictakephotos(index + 1);
                        showSettingValue(settingText, 5, index);
                        sendSetting(settingType, index + 1);
                    }
                    break;
                }

                case 41028:
                    CCGlobal.device.setRecord_delayp(index);
                    showSettingValue(settingText, 1, index);
                    sendSetting(settingType, index);
                    break;

                case 41048: {
                    int shutterTimes = CCGlobal.device.getMotion_take_photo_mode();
                    if (shutterTimes != index + 1) {
                        CCGlobal.device.setMotion_take_photo_mode(index + 1);
                        showSettingValue(settingText, 6, index);
                        sendSetting(settingType, index + 1);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Any top toast is dismissed first. show() must come before setup: the dialog's views are
     * looked up in its onCreate, which runs on the first show, so setup before it would reach null
     * views.
     */
    private void showSettingDialog(int titleRes, int table, int command, int current) {
        TopToast.dismiss();
        ensureSettingDialog();
        settingDialog.show();
        settingDialog.setContentBackground(R.drawable.dialog_shortcut_setting_lan_bg);
        settingDialog.setup(titleRes, getOptionValues(table), command, current);
    }

    private void sendSetting(int command, int value) {
        // Wraps the value in the AW_cdr_set_cmd content layout and addresses it to the current
        // device session under the given command code.
        IOCtrlMessage msg = new IOCtrlMessage(CCGlobal.deviceSid
                , command
                , UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(value)
                , UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        UNTool.getInstance().sendIOCtrlMsg(msg);
    }

}
