/*
 * Provides the recorder page that adds a mute toggle, a grid overlay and a 16:9 preview size on
 * top of BaseRecorderFragment, and supplies the video helper, shortcut names and option values
 * that the base class asks for. Mute changes are sent to the device, and the stored state and icon
 * change only when the device confirms.
 */
package com.torneren.V3.recorder2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torneren.V3.R;
import com.torneren.V3.more.setting.options.OptionTables;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.video.UNVideoViewHelper;

import java.util.Arrays;
import java.util.List;

public class RecorderOptFragment extends BaseRecorderFragment {
    /**
     * Returned as the page name.
     */
    private static final String TAG = "f";

    private ImageView muteIcon;
    /**
     * Null until the grid stub is first inflated; afterwards it holds the inflated grid view.
     */
    private View videoPlaceholder;
    private ViewStub gridLineStub;

    public static RecorderOptFragment newInstance() {
        return new RecorderOptFragment();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        gridLineStub = ViewUtil.findView(v, R.id.video_sudoku_line);

        ViewStub vs = ViewUtil.findView(v, R.id.recorder_opt_viewstub);
        // A ViewStub can be inflated only once; the resulting container holds the mute,
        // orientation and grid controls.
        View oppContainer = vs.inflate();
        muteIcon = ViewUtil.findView(oppContainer, R.id.dvr_mute_state);
        ViewUtil.setClickListener(oppContainer, R.id.change_lan_por, this);
        ViewUtil.setClickListener(oppContainer, R.id.grid_indicate, this);
        muteIcon.setOnClickListener(this);

        adjustVideoHeight();
    }

    /**
     * 调整视频高度，设定为16:9
     */
    private void adjustVideoHeight()
    {
        // The cast requires the video view to sit in a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        lp.width = DeviceInfoUtils.getScreenWidth(getContext());
        // Integer math: a 1080 px wide screen gives 1080*9/16 = 607.
        lp.height = lp.width*9/16;
        videoView.setLayoutParams(lp);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected UNVideoViewHelper createVideoHelper(Context context) {
        return new UNVideoViewHelper(context, videoView, false);
    }

    @Override
    protected List<String> getShortcutList(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.array_setting_shortcut));
    }

    @Override
    protected String[] getOptionValues(int option) {
        // Options 1 and 3 to 6 come from string arrays, 2 from OptionTables; any other value
        // returns null, which callers must handle.
        String[] values;
        switch (option) {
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
        }
        return values;
    }

    private void toggleGrid(ImageView v) {
        // The first tap inflates the stub, which shows the grid, so the icon goes to level 1;
        // later taps toggle visibility, level 1 shown and 0 hidden.
        if (videoPlaceholder == null) {
            videoPlaceholder = gridLineStub.inflate();
            v.setImageLevel(1);
        } else if (videoPlaceholder.getVisibility() == View.VISIBLE) {
            videoPlaceholder.setVisibility(View.INVISIBLE);
            v.setImageLevel(0);
        } else {
            videoPlaceholder.setVisibility(View.VISIBLE);
            v.setImageLevel(1);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own ids first; ids not listed here fall through untouched.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.change_lan_por:
                onClickLanPor();
                break;
            case R.id.dvr_mute_state:
                toggleMute();
                break;
            case R.id.grid_indicate:
                toggleGrid((ImageView) v);
                break;
        }
    }

    private void toggleMute() {
        // Only when the device check passes; it sends the opposite of the stored sound value and
        // leaves local state unchanged until reply 40974.
        if (CCGlobal.checkDeviceStatus()) {
            CCGlobal.sendIOCtrlMsgToDevs(
                    40973,
                    CCGlobal.getOppValue(CCGlobal.device.getRecord_sound())
            );
        }
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg ioCtrlReturnMsg) {
        super.onIOCtrlMessage(ioCtrlReturnMsg);

        switch (ioCtrlReturnMsg.getIOCTRLType()) {
            case 40974:
                handleMuteResp(ioCtrlReturnMsg);
                break;
        }
    }

    private void handleMuteResp(IOCtrlReturnMsg msg) {
        UNIOCtrlDefs.AW_cdr_cmd_resp record_resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
        // A value of 0 counts as success, and only a visible page flips the stored sound value,
        // updates the icon and shows the toast.
        if (record_resp.value == 0 && getUserVisibleHint()) {
            // Recomputes the same opposite value that toggleMute sent, from the still‑unchanged
            // stored state.
            int value = CCGlobal.getOppValue(CCGlobal.device.getRecord_sound());
            CCGlobal.device.setRecord_sound(value);
            updateMuteIcon(value);
            TopToast.showMessageRes(R.string.toast_set_success, true);
        }
    }

    @Override
    protected void updateMuteIcon(int value) {
        // muteIcon is null until onViewCreated inflates the stub, so earlier calls are skipped.
        if (muteIcon != null) {
            muteIcon.setImageLevel(value);
        }
    }

    @Override
    protected int getOptType() {
        return 2;
    }
}
