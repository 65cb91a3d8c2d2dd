/*
 * A compound RelativeLayout that inflates the recorder connect-status layout and shows one of
 * three states by toggling its children: disconnected, connecting, or waiting for video. Two flags
 * carry the state between calls. showConnecting sets connecting, and setShowedVideo and
 * resetToDisconnected clear it. showWaitingForVideo reads showedVideo to choose between only the
 * progress bar and the full status block. The Wi-Fi icon's drawable is animated only while
 * connecting and is otherwise stopped on its first frame.
 */
package com.torneren.V3.recorder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;

public class RecorderConnetView extends RelativeLayout {

    /**
     * 连接显示控件父布局
     */
    private View connectStatusLayout = null;

    /**
     * 等待进度条
     */
    private ProgressBar waitProgress = null;

    /**
     * 当前Wi-Fi
     */
    private TextView currentWifi = null;

    /**
     * Wi-Fi状态图标
     */
    private ImageView wifiStatusIcon;

    /**
     * Wi-Fi连接帮助按钮
     */
    private ImageView connectHelp;

    /**
     * 连接设备按钮
     */
    private TextView connectDeviceButton;

    /**
     * 设备连接状态显示控件
     */
    private TextView deviceConnectStatus = null;

    /**
     * 设备未连接文字描述
     */
    private TextView disconnectText;

    /**
     * Wi-Fi连接指示动画
     */
    private AnimationDrawable waitingAnimation;

    /**
     * 第一次是否显示过视频
     */
    private boolean showedVideo = false;

    /**
     * True from showConnecting until the next setShowedVideo or resetToDisconnected; exposed
     * through isConnecting.
     */
    private boolean connecting = false;

    public RecorderConnetView(Context context) {
        this(context, null);
    }

    public RecorderConnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderConnetView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View contentView = View.inflate(context, R.layout.view_recorder_connect_status, this);
        connectStatusLayout = ViewUtil.findView(contentView, R.id.connect_status_layout);
        waitProgress = ViewUtil.findView(contentView, R.id.wait_progress);
        currentWifi = ViewUtil.findView(contentView, R.id.current_connect_wifi);
        wifiStatusIcon = ViewUtil.findView(contentView, R.id.icon_wifi_status);
        connectHelp = ViewUtil.findView(contentView, R.id.iv_connect_help);
        connectDeviceButton = ViewUtil.findView(contentView, R.id.bt_connect_device);
        deviceConnectStatus = ViewUtil.findView(contentView, R.id.tv_device_connect_status);
        disconnectText = ViewUtil.findView(contentView, R.id.tv_device_dis_conect);
        setDisConnetText(context);
        // The icon in the layout must hold an AnimationDrawable, or this cast throws during
        // construction; stopping right away leaves it idle on frame 0.
        waitingAnimation = (AnimationDrawable) wifiStatusIcon.getDrawable();
        stopAnimation();
    }

    private void setDisConnetText(Context context) {
        SpannableString text = new SpannableString(context
                .getString(R.string.torneren_device_disconnect));
        // Greys characters 0 to 4 of the disconnect string, so that resource must have at least
        // five characters or setSpan throws.
        text.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disconnectText.setText(text);
    }

    public void setCurrentWifi(int ssidRes) {
        currentWifi.setText(ssidRes);
    }

    public void setCurrentWifi(String ssid) {
        currentWifi.setText(ssid);
    }

    public void setDeviceStatusVisible(boolean deviceStatusVisible) {
        if (deviceStatusVisible) {
            deviceConnectStatus.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so the siblings in the
            // RelativeLayout do not move.
            deviceConnectStatus.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True shows the status block and hides the progress bar; false does the reverse.
     */
    public void setWaitingVisible(boolean waitingVisible) {
        if (waitingVisible) {
            connectStatusLayout.setVisibility(View.VISIBLE);
            waitProgress.setVisibility(View.INVISIBLE);
        } else {
            connectStatusLayout.setVisibility(View.INVISIBLE);
            waitProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing showedVideo here makes the next showWaitingForVideo draw the full status block
     * again instead of only the progress bar.
     */
    public void resetToDisconnected() {
        connecting = false;
        showedVideo = false;
        connectStatusLayout.setVisibility(VISIBLE);
        waitProgress.setVisibility(INVISIBLE);
        deviceConnectStatus.setVisibility(INVISIBLE);
        connectDeviceButton.setVisibility(VISIBLE);
        disconnectText.setVisibility(INVISIBLE);
        connectDeviceButton.setText(R.string.torneren_connnect_device);
        connectDeviceButton.setBackgroundResource(R.drawable.round_button_blue);
        stopAnimation();
    }

    public void showConnecting() {
        connecting = true;
        connectStatusLayout.setVisibility(View.VISIBLE);
        waitProgress.setVisibility(View.INVISIBLE);
        deviceConnectStatus.setVisibility(View.VISIBLE);
        deviceConnectStatus.setText(R.string.torneren_device_connecting);
        connectDeviceButton.setVisibility(View.INVISIBLE);
        disconnectText.setVisibility(View.INVISIBLE);
        waitingAnimation.start();
    }

    public void stopAnimation() {
        waitingAnimation.stop();
        // Rewinds to the first frame so the icon does not freeze on whatever frame stop() left
        // showing.
        waitingAnimation.selectDrawable(0);
    }

    /**
     * Recording that video was seen also ends the connecting state and its animation.
     */
    public void setShowedVideo(boolean showed) {
        showedVideo = showed;
        stopAnimation();
        this.connecting = false;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void showWaitingForVideo(boolean showTip) {
        // Once video has been shown, only the status block and progress bar are swapped; the other
        // children keep their last visibility.
        if (showedVideo) {
            // 4 and 0 are the values of View.INVISIBLE and View.VISIBLE.
            connectStatusLayout.setVisibility(4);
            waitProgress.setVisibility(0);
        } else {
            connectStatusLayout.setVisibility(0);
            waitProgress.setVisibility(4);
            deviceConnectStatus.setVisibility(0);
            connectDeviceButton.setVisibility(4);
            deviceConnectStatus.setText(R.string.torneren_device_waiting_video);
            // showTip decides whether the clickable disconnect hint appears under the waiting
            // message.
            if (showTip) {
                disconnectText.setVisibility(0);
            } else {
                disconnectText.setVisibility(4);
            }
        }
    }

    /**
     * One listener serves all four clickable children.
     */
    public void setViewsClickListener(OnClickListener clickListener) {
        currentWifi.setOnClickListener(clickListener);
        connectDeviceButton.setOnClickListener(clickListener);
        connectHelp.setOnClickListener(clickListener);
        disconnectText.setOnClickListener(clickListener);
    }
}
