/*
 * Shows and edits two recorder settings over the device command channel: wake-up vibration
 * sensitivity and, when config V6 is supported, parking timelapse. refresh copies current values
 * from CCGlobal.device into the rows. A row click opens an option dialog tagged with a message id,
 * and onOptionSelected gets that id back to update the row and the cached device model before
 * sending the command. Replies reach onIOCtrlMessage, which shows a result toast. The rows are
 * looked up in onViewCreated, so refresh, onClick and onOptionSelected need it to have run first.
 */
package com.torneren.V3.more.setting;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.more.setting.options.OptionTables;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenSettingItemView;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

/**
 * @Description: 碰撞感应设置界面
 */

public class GSensorSettingFragment extends SettingItemFragment{


    private TornerenSettingItemView vibrationItem;
    private TextView timelapseTips;
    private TornerenSettingItemView timelapseItem;

    /**
     * Handler messages from the base class are ignored on this page.
     */
    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_gsensor,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TornerenHeadView headView = ViewUtil.findView(view,R.id.head_view);
        headView.setLeftClickListener(this);

        vibrationItem = ViewUtil.findView(view,R.id.setting_moitor_vibration);
        timelapseItem = ViewUtil.findView(view,R.id.setting_moitor_timelanpse);

        vibrationItem.setOnItemClickListener(this);
        timelapseItem.setOnItemClickListener(this);

        //其他语言模式不显示tips信息
        if(!RecorderPreferences.isLanguageZhCn(view.getContext()) && !RecorderPreferences.isLanguageEnglish(view.getContext())){
            // The vibration tips show only in simplified Chinese or English, matching the
            // timelapse tips check in refresh.
            ViewUtil.setVisibility(view,R.id.setting_moitor_vibration_tips,View.GONE);
        }

        timelapseTips = ViewUtil.findView(view,R.id.setting_moitor_timelanpse_tips);
    }

    @Override
    protected void refresh() {
        // With no device connected, both rows show empty values, and refresh returns before
        // reading CCGlobal.device.
        if(!CCGlobal.isDeviceConnect()){
            vibrationItem.setSettingItemValue("");
            timelapseItem.setSettingItemValue("");
            return;
        }

        //显示振动灵敏度设置选项
        applyWakeupSensitivity(OptionTables.findDistanceUnitIndex(CCGlobal.device.getWakeup_val()));

        //显示延时摄影设置选项
        if(CCGlobal.isSupportConfigV6()){
            timelapseItem.setVisibility(View.VISIBLE);
            // The timelapse value is stored as the list index itself, so it binds to the label
            // array with no conversion.
            bindItemValue(timelapseItem, R.array.array_setting_park_video_timelanpse, CCGlobal.device.getPark_timelapse());
            //其他语言模式不显示tips信息
            if(!RecorderPreferences.isLanguageZhCn(getContext()) && !RecorderPreferences.isLanguageEnglish(getContext()))
                timelapseTips.setVisibility(View.GONE);
            else
                timelapseTips.setVisibility(View.VISIBLE);
        }else {
            timelapseItem.setVisibility(View.GONE);
            timelapseTips.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    public static GSensorSettingFragment newInstance(){
        return new GSensorSettingFragment();
    }

    /**
     * @param state 唤醒灵敏度选项索引
     */
    private void applyWakeupSensitivity(int state){
        // The label array depends on isSupportGsensorStartUp. onClick picks the array with the
        // same test, so an index shown here and an index chosen in the dialog name the same label.
        int array = CCGlobal.isSupportGsensorStartUp() ? R.array.array_setting_warkup_sensitivity :
                        R.array.array_setting_warkup_sensitivity_2;
        bindItemValue(vibrationItem, array,state);
    }

    //click监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                showPage(MoreSettingActivity.PAGE_MAIN);
                break;
            case R.id.setting_moitor_timelanpse:
                // The message id given to the dialog comes back unchanged as messageId in
                // onOptionSelected. That method uses it both to pick a branch and as the command
                // sent to the device.
                showOptionDialog(R.array.array_setting_park_video_timelanpse,41178,
                        CCGlobal.device.getPark_timelapse());
                break;
            case R.id.setting_moitor_vibration:
                int array = CCGlobal.isSupportGsensorStartUp() ? R.array.array_setting_warkup_sensitivity :
                        R.array.array_setting_warkup_sensitivity_2;
                // The preselected entry is the device's wake-up value converted to its list index,
                // the same index the row displays.
                showOptionDialog(array,41094, OptionTables.findDistanceUnitIndex(CCGlobal.device.getWakeup_val()));
                break;
        }
    }

    //单选选项回调
    @Override
    public void onOptionSelected(int which, int messageId) {
        // For 41094, `which` is replaced by OptionTables.getDistanceUnitValue(which), so the
        // device receives the wake-up value; for 41178 it receives the raw index. Any other id
        // skips both branches but is still sent with the index.
        switch (messageId) {
            case 41178:
                //显示
                bindItemValue(timelapseItem, R.array.array_setting_park_video_timelanpse, which);
                CCGlobal.device.setPark_timelapse(which);

                break;
            case 41094:
                //显示
                applyWakeupSensitivity(which);
                //返回的是状态码
                which = OptionTables.getDistanceUnitValue(which);
                CCGlobal.device.setWakeup_val(which);

                break;
        }

        //下发设置
        CCGlobal.sendIOCtrlMsgToDevs(messageId, which);
    }

    /**接收返回*/
    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg message){
        int ioCtrlType = message.getIOCTRLType();
        // Replies are dropped while the page isn't visible or no device model exists, so a hidden
        // page shows no toast.
        if(!userVisible || CCGlobal.device == null){
            return;
        }

        switch (ioCtrlType){
            case 41095:
            case 41179:
                UNIOCtrlDefs.AW_cdr_cmd_resp resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(message.getData());
                // Both reply types decode as AW_cdr_cmd_resp, and a value of 0 is reported as
                // success.
                showResultToast(resp.value == 0);
                break;
        }
    }

}
