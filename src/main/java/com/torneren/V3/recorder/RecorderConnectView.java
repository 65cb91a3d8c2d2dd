/*
 * A compound layout that shows one of three connection states. The searching state runs a frame
 * animation. The tips state shows a connect button plus guide text that depends on the wifi-direct
 * flag stored in preferences. The video-timeout state shows a disconnect button. isSearching and
 * isP2p record the last state shown, and the view consumes every touch that reaches it. The
 * direct-connection SSID is stored by setCurrentP2PSSID and shown only when refreshCurrentWifi is
 * called.
 */
package com.torneren.V3.recorder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.util.ViewUtil;

/**
 * 文  件  名：RecorderConnectView.java<br>
 *
 * <p>类  描  述：SD卡即wifi直连等连接状态切换</p><br>
 */
public class RecorderConnectView extends RelativeLayout {


    private TextView currentWifiView;//用户显示当前连接wifi名
    private TextView wifiConnectButton;//搜索，链接等按钮
    private TextView wifiConnectTips;//搜索、连接等提示语
    private TextView wifiGuideStepOne;//引导语流程一
    private TextView wifiGuideStepTwo;//引导语流程二
    private ImageView wifiStatusView;//搜索中动态视图

    private AnimationDrawable statusAnimation;
    /**
     * The context is kept so updateGuideText can fetch product-specific strings.
     */
    private Context context;
    private String currentP2pSsid;//当前连接的直连Ssid名
    private boolean isP2p = false;
    private boolean isSearching = false;

    public RecorderConnectView(Context context) {
        this(context, null);
    }

    public RecorderConnectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderConnectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        setGravity(Gravity.CENTER);
    }

    private void initView(Context context) {
        View rootView = View.inflate(context, R.layout.view_recorder_connect_status, this);
        this.context = context;
        currentWifiView = ViewUtil.findView(rootView, R.id.current_connect_wifi);
        wifiStatusView = ViewUtil.findView(rootView, R.id.wifi_status_view);
        wifiConnectButton = ViewUtil.findView(rootView, R.id.wifi_connect_btn);
        wifiConnectTips = ViewUtil.findView(rootView, R.id.wifi_connect_tips);
        wifiGuideStepOne = ViewUtil.findView(rootView, R.id.wifi_guide_step_one);
        wifiGuideStepTwo = ViewUtil.findView(rootView, R.id.wifi_guide_step_two);
        // The image's drawable must be an AnimationDrawable, or this cast fails. It is stopped and
        // reset to frame 0 so the view starts idle.
        statusAnimation = (AnimationDrawable) wifiStatusView.getDrawable();
        stopAnimation();//重置动画
    }

    /**
     * 设置当前连接wifi
     *
     * @param str 要设置的SSID
     */
    public void setCurrentWifi(String str) {
        currentWifiView.setText(str);
    }

    public void setCurrentWifi(int resId) {
        currentWifiView.setText(resId);
    }

    public void setWifiConnectTips(int resId) {
        wifiConnectTips.setText(resId);
    }

    public void stopAnimation() {
        statusAnimation.stop();
        // Stopping alone leaves the current frame on screen; selecting frame 0 resets the image.
        statusAnimation.selectDrawable(0);
    }

    /**
     * 截获其他的touch事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this view, so touches do not pass to views behind it.
        return true;
    }

    /**
     * 设置连接Wifi以及下方搜索、搜索等界面点击回调，连接Wifi以与连接Wifi下方展示连接状态同一个回调监听
     *
     * @param listener 点击回调
     */
    public void setViewsClickListener(OnClickListener listener) {
        currentWifiView.setOnClickListener(listener);
        wifiConnectButton.setOnClickListener(listener);
    }

    /**
     * 显示大范围搜索时的界面
     */
    public void showSearching() {
        isSearching = true;
        wifiConnectTips.setText(R.string.torneren_device_searching);
        // While searching, the wifi name and the button are hidden, leaving only the tip and the
        // running animation.
        currentWifiView.setVisibility(INVISIBLE);
        wifiConnectButton.setVisibility(INVISIBLE);
        statusAnimation.start();
    }

    /**
     * 显示tips界面
     */
    public void showConnectTips() {
        isSearching = false;
        wifiConnectTips.setText(R.string.torneren_device_connect_tips);
        currentWifiView.setVisibility(VISIBLE);
        wifiConnectButton.setText(R.string.torneren_connnect_device);
        wifiConnectButton.setVisibility(VISIBLE);
        stopAnimation();
        // The wifi-direct mode is read from preferences only here; updateGuideText uses whatever
        // value was read last.
        isP2p = RecorderPreferences.getWifiDirectStatus(getContext());
        updateGuideText();
    }

    public void updateGuideText() {
        // The guide steps and the wifi label both follow the mode, so the label changes whenever
        // the guide text is refreshed.
        if (isP2p) {
            wifiGuideStepOne.setText(R.string.torneren_connect_step_1_other);
            wifiGuideStepTwo.setText(ProductConfig.getStringFromRes(context, R.string.torneren_connect_step_2_other));
            currentWifiView.setText(R.string.torneren_disconnect_wifi_direct);
        } else {
            wifiGuideStepOne.setText(R.string.torneren_connect_step_1);
            wifiGuideStepTwo.setText(ProductConfig.getStringFromRes(context, R.string.torneren_connect_step_2));
            currentWifiView.setText(R.string.torneren_disconnect_wifi);
        }
    }

    public void showVideoTimeout() {
        // Unlike showConnectTips, this leaves the wifi name's visibility and the guide text as
        // they were.
        isSearching = false;
        wifiConnectTips.setText(R.string.torneren_device_waiting_video_timeout);
        wifiConnectButton.setText(R.string.torneren_device_disconnect);
        wifiConnectButton.setVisibility(VISIBLE);
        stopAnimation();
    }

    public void setCurrentP2PSSID(String ssid) {
        // A null or empty SSID falls back to the disconnected wifi-direct label.
        if (!TextUtils.isEmpty(ssid)) {
            currentP2pSsid = ssid;
        } else {
            currentP2pSsid = getContext().getString(R.string.torneren_disconnect_wifi_direct);
        }
    }

    public void refreshCurrentWifi() {
        // updateGuideText writes to the same view, so the call that comes last decides which text
        // stays.
        setCurrentWifi(currentP2pSsid);
    }

    public boolean isP2pConnected() {
        return isP2p;
    }

    public boolean isSearchingState() {
        return isSearching;
    }

}
