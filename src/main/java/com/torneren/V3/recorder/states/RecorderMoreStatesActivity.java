/*
 * Shows the recorder's full status page. onCreate shows the loading layout, fills in user info
 * when logged in and sends a type 41102 request. Each type 41103 reply is parsed, saved to
 * CCGlobal and rendered: the GPS view appears only when GPS is supported, and the list comes from
 * RecorderStatesItems.buildFullStatesItems. The header's right button repeats the request. The
 * report button sends type 41166, and the reply to that command opens the packet download page
 * when its value is 0 and shows a failure toast otherwise.
 */
package com.torneren.V3.recorder.states;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.route.packet.PacketActivity;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.widget.recycler.ScrollableLinearLayoutManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

import java.util.List;

public class RecorderMoreStatesActivity extends TornerenBaseActivity implements View
        .OnClickListener {

    private RecorderGpsStatesView gpsView;
    private RecyclerView statesList;
    private TornerenLoadingLayout loadingLayout;

    private View contentView;

    /**
     * Stays null until the first state reply, when showStates creates it.
     */
    private RecorderStatesAdapter adapter;
    private ConfirmLoadingDialog reportDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_more_states);
        initViews();
        // When no user is logged in, the user info layout is left as the layout file defines it.
        showUserInfo();
        // The loading layout shown in initViews stays until onTurnMessage gets 41103 and
        // calls showStates.
        CCGlobal.sendIOCtrlMsgToDevs(41102, 0L);
    }

    private void initViews() {
        TornerenHeadView head = ViewUtil.findView(this, R.id.head_view);
        head.setLeftClickListener(this);
        head.setRightClickListener(this);

        contentView = ViewUtil.findView(this, R.id.states_content);
        gpsView = ViewUtil.findView(this, R.id.states_gps_view);

        statesList = ViewUtil.findView(this, R.id.more_states_list);
        ScrollableLinearLayoutManager layoutManager = new ScrollableLinearLayoutManager(this);
        // The list's own scrolling is turned off through the layout manager.
        layoutManager.setScrollEnabled(false);
        statesList.setLayoutManager(layoutManager);
        loadingLayout = ViewUtil.findView(this, R.id.loading_layout);
        loadingLayout.showLoading();
        ViewUtil.setClickListener(this, R.id.states_report_button, this);
    }

    private void showUserInfo() {
        if (UserPrefs.isLoggedIn(this)) {
            ViewUtil.setVisibility(this, R.id.user_info_layout, View.VISIBLE);
            ImageView userIcon = ViewUtil.findView(this, R.id.id_user_head_image);
            TextView nickNameText = ViewUtil.findView(this, R.id.id_user_nick_name);
            ImageLoader.getInstance().displayImage(UserPrefs.getHeadPhoto(this), userIcon);
            // The label joins the nickname and uin, as in "name(12345)".
            nickNameText.setText(UserPrefs.getNickname(this) + "(" + UserPrefs.getUin(this) + ")");
        }
    }

    private void showStates(UNIOCtrlDefs.AW_cdr_states states) {
        // Runs on every state reply, including refreshes, so loading is hidden and content shown
        // each time.
        loadingLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // Without GPS support the GPS view is hidden and not updated with the new state.
        if (CCGlobal.isSupportGPS()) {
            gpsView.setVisibility(View.VISIBLE);
            gpsView.updateGps(states);
        } else {
            gpsView.setVisibility(View.GONE);
        }
        List<SettingItem> items = RecorderStatesItems.buildFullStatesItems(this, states);
        // The first reply creates and attaches the adapter, and later replies only swap its data.
        if (adapter == null) {
            adapter = RecorderStatesAdapter.create(this, items);
            statesList.setAdapter(adapter);
        } else {
            adapter.setData(items);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.head_right_tv:
                // A refresh is sent only when the device check passes. The loading layout is not
                // shown again, so the old content stays until the reply arrives.
                if (CCGlobal.checkDeviceStatus()) {
                    CCGlobal.sendIOCtrlMsgToDevs(41102, 0L);
                }
                break;
            case R.id.states_report_button:
                // The report command is sent only with a normal TF card. The report dialog stays
                // up until the 41167 reply.
                if (CCGlobal.isTFCardNormal()) {
                    showReportDialog();
                    CCGlobal.sendIOCtrlMsgToDevs(41166, 0L);
                } else {
                    TopToast.showMessageRes(R.string.toast_dev_card_error, false);
                }
                break;
        }
    }

    @Override
    protected void onTurnMessage(IOCtrlReturnMsg msg) {
        // The base class handles the message first, and then this page reacts to the types it
        // needs.
        super.onTurnMessage(msg);
        switch (msg.getIOCTRLType()) {
            case 41103:
                UNIOCtrlDefs.AW_cdr_states states = new UNIOCtrlDefs.AW_cdr_states(msg.getData());
                // The parsed state is stored in CCGlobal before rendering, so other screens see
                // the same values.
                CCGlobal.saveCDRStates(states);
                showStates(states);
                break;
            case 41167:
                UNIOCtrlDefs.AW_cdr_cmd_resp data = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                dismissReportDialog();
                // Value 0 leads to the packet page; any other value shows the failure toast.
                if (data.value == 0) {
                    openPacketPage();
                } else {
                    TopToast.showMessageRes(R.string.recorder_states_report_fail, false);
                }
                break;
        }
    }

    private void showReportDialog() {
        // The dialog is created once and reused. Its message is set after show on each use.
        if (reportDialog == null) reportDialog = new ConfirmLoadingDialog(this);
        reportDialog.show();
        reportDialog.setMessageResId(R.string.recorder_states_report_file);
    }

    private void dismissReportDialog() {
        if (reportDialog != null && reportDialog.isShowing()) reportDialog.dismiss();
    }

    private void openPacketPage() {
        Intent intent = new Intent(this, PacketActivity.class);
        intent.putExtra(PacketActivity.EXTRA_LOAD_TYPE, PacketActivity.TYPE_DOWNLOAD);
        // CLEAR_TOP brings an existing packet page to the front instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }
}
