/*
 * Shows live vehicle data in a head-up layout. After resume, a delayed handler message sends
 * device control 41074 with argument 2; onPause sends the same control with 0. Replies of type
 * 41116 carry UTF-8 text, which is parsed into OBDRTData and written to the views with grayed,
 * shrunk units. Type 41075 carries a comma-separated status that can close the screen, and type
 * 842 or a disconnect closes it directly. The header hides itself 3 s after the first data arrives
 * or after a tap, and its right button flips the content 180° with a 3D rotation.
 */
package com.torneren.V3.recorder;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.animation.Rotate3DAnimation;
import com.torneren.V3.model.OBDRTData;
import com.torneren.V3.more.setting.options.UnitConverter;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.torneren.V3.widget.AutoFitHeightTextView;
import com.torneren.V3.widget.AutoResizeAndRedPointTextView;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;

import java.io.UnsupportedEncodingException;

public class HUDShowActivity extends TornerenBaseActivity implements View.OnClickListener, Animation.AnimationListener {

    private View contentLayout;

    private TornerenHeadView headView;
    private AutoResizeAndRedPointTextView carSpeedView;
    private AutoResizeAndRedPointTextView driveKiloView, temperatureView, oilWearView;
    private TextView oilWearTagView;
    private AutoFitHeightTextView driveLengthView, rotateSpeedView, averageSpeedView;
    private ImageView speedIndicateView;
    private TornerenLoadingLayout loadingLayout;

    /**
     * Handler message codes: the first sends the start command after resume, the second hides the
     * header.
     */
    private static final int MSG_SEND_START_CMD = 256, MSG_HIDE_HEAD = 257;

    private Rotate3DAnimation flipAnimation;

    /**
     * isFirstShow makes the header appear once, when the first data arrives. isOverturned records
     * whether the content is shown flipped, and it changes only when a flip animation ends.
     */
    private boolean isFirstShow = true;
    private boolean isOverturned = false;

    private void initViews() {
        contentLayout = ViewUtil.findView(this, R.id.hud_content_layout);
        contentLayout.setOnClickListener(this);
        // Content taps are ignored until the first data packet hides the loading layout.
        contentLayout.setClickable(false);
        headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);
        carSpeedView = ViewUtil.findView(this, R.id.hud_car_speed);
        carSpeedView.setFitHeight(true);
        driveLengthView = ViewUtil.findView(this, R.id.hud_drive_length);
        rotateSpeedView = ViewUtil.findView(this, R.id.hud_rotate_speed);
        averageSpeedView = ViewUtil.findView(this, R.id.hud_average_speed);
        driveKiloView = ViewUtil.findView(this, R.id.hud_drive_kilo);
        driveKiloView.setFitHeight(true);
        temperatureView = ViewUtil.findView(this, R.id.hud_temperature);
        temperatureView.setFitHeight(true);
        oilWearView = ViewUtil.findView(this, R.id.hud_oil_wear);
        oilWearView.setFitHeight(true);
        oilWearTagView = ViewUtil.findView(this, R.id.hud_oil_wear_tag);
        loadingLayout = ViewUtil.findView(this, R.id.loading_layout);
        loadingLayout.showLoading();
        speedIndicateView = ViewUtil.findView(this, R.id.id_speed_indicate);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case MSG_SEND_START_CMD:
                CCGlobal.sendIOCtrlMsgToDevs(41074, 2L);
                break;
            case MSG_HIDE_HEAD:
                // Slides the header out and hides it. This also runs immediately when a flip
                // starts.
                headView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
                headView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onTurnMessage(IOCtrlReturnMsg returnMsg) {
        int type = returnMsg.getIOCTRLType();
        // The first packet of this type removes the loading layout and enables content taps. Every
        // packet of this type is then parsed and shown.
        if (type == 41116) {
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setClickable(true);
            }
            try {
                String content = new String(returnMsg.getData(), "UTF-8");
                OBDRTData obdrtData = new OBDRTData(content);
                obdrtData.parseParams();
                updateObdData(obdrtData);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (type == 41075) {
            try {
                String content = new String(returnMsg.getData(), "UTF-8");
                handleObdString(content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (type == 842 || type == UNTool.TYPE_DISCONNECTED) {
            finish();
        }
    }

    private void handleObdString(String arg) {
        if (StringUtils.isEmpty(arg))
            return;
        // At least two comma-separated fields are required. A first field of -1 shows a disconnect
        // toast and closes the screen, e.g. "-1,0" closes it while "3,0" does nothing.
        String[] tmp = arg.split(",");
        if (tmp.length < 2)
            return;
        int index = CommonUtil.parseInt(tmp[0]);
        if (index == -1) {
            TopToast.showMessageRes(R.string.obd_check_result_disconnnect, false);
            finish();
        }
    }

    private void updateObdData(OBDRTData data) {
        if (data == null) {
            return;
        }
        //单位
        oilWearTagView.setText(UnitConverter.getFuelConsumptionUnit(this));

        driveLengthView.setText(DateUtil.formatSecondsStringAsHourMin(data.getDriveTime()));
        // The rotation speed is inserted into a format string. The text after the value's
        // characters is grayed and scaled to 0.3 of the size.
        rotateSpeedView.setText(buildSpanWithUnit(data.getRotateSpeed(), R.string.hud_rotate_speed_unit, 0.3f));
        setTextWithUnit(averageSpeedView, data.getAverageSpeed(), 0.3f);

        setRedPointValue(carSpeedView, data.getCarSpeed(), 0.12f);
        setRedPointValue(driveKiloView, data.getDrivingRange(), 0.3f);
        setRedPointValue(temperatureView, data.getCoolantTemp(), 0.3f);
        setRedPointValue(oilWearView, data.getDynamicalFuel(), 0.3f);
        // Car speed drives the indicator image's level.
        updateOilIndicator(data.getCarSpeed());
        // Only the first update shows the header and schedules it to hide after 3 s.
        if (isFirstShow) {
            headView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MSG_HIDE_HEAD, 3000);
        }
        isFirstShow = false;
    }

    // 车速单位切换
    private void setTextWithUnit(TextView view, String value, float size) {
        double ori = CommonUtil.parseDouble(value);
        // The styled tail starts after the integer digits. An integer part of 42, for example,
        // starts it at index 2 of the formatted text.
        int first = String.valueOf(UnitConverter.formatDistanceInt(view.getContext(), ori)).length();
        String total = UnitConverter.formatDistanceAndUnit(view.getContext(), ori);
        view.setText(buildSpan(total, first, size));
    }

    private void setRedPointValue(AutoResizeAndRedPointTextView tv, String value, float multiplyFactor) {
        if (tv == null || value == null)
            return;
        // The view is told to scale the part covered by the raw value's length.
        tv.setScaledPart(value.length(), multiplyFactor);
        int dotIndex = 0;
        String content = "";
        double ori = CommonUtil.parseDouble(value);
        // The views are told apart by identity, and each one uses its own formatter. dotIndex
        // marks where the grayed, shrunk tail begins. For the fuel view, dotIndex equals the text
        // length, so buildSpan leaves that text unstyled.
        if (tv == carSpeedView) {
            dotIndex = String.valueOf(UnitConverter.formatDistanceInt(tv.getContext(), ori)).length();
            content = UnitConverter.formatDistanceAndUnit(tv.getContext(), ori);
        } else if (tv == driveKiloView) {
            dotIndex = UnitConverter.formatDistance(tv.getContext(), ori).length();
            content = UnitConverter.formatDistanceWithUnit(tv.getContext(), ori);
        } else if (tv == temperatureView) {
            dotIndex = UnitConverter.formatTemperature(tv.getContext(), ori).length();
            content = UnitConverter.formatTemperatureWithUnit(tv.getContext(), ori);
        } else if (tv == oilWearView) {
            content = UnitConverter.formatPace(tv.getContext(), ori);
            dotIndex = content.length();
        }
        tv.setText(buildSpan(content, dotIndex, multiplyFactor));
    }

    private SpannableString buildSpan(String total, int dotIndex, float factor) {
        SpannableString sp = new SpannableString(total);
        // A start that is out of range, including one equal to the length, leaves no tail to
        // style, so the plain text is returned.
        if (dotIndex < 0 || dotIndex >= total.length()) {
            return sp;
        }
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.GRAY);
        sp.setSpan(fcs, dotIndex, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan rss = new RelativeSizeSpan(factor);
        sp.setSpan(rss, dotIndex, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    private SpannableString buildSpanWithUnit(String total, int stringId, float multiplyFactor) {
        // An empty value is shown as 0. The tail starts after as many characters as the value has,
        // which lines up with the unit only when the value opens the formatted string.
        if (StringUtils.isEmpty(total))
            total = "0";
        return buildSpan(getString(stringId, total), total.length(), multiplyFactor);
    }

    private void updateOilIndicator(String carSpeed) {
        // Speed maps to image levels 0–12 in steps of 10, e.g. "87" gives 8 and "130" gives 12.
        // Text that cannot be parsed counts as 0.
        int result = CommonUtil.parseIntOr(carSpeed, 0);
        if (result < 0) {
            result = 0;
        } else {
            result = result / 10;
            if (result < 0) {
                result = 0;
            }
        }
        if (result > 12) {
            result = 12;
        }
        speedIndicateView.setImageLevel(result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.head_right_tv:
                ensureFlipAnimation();
                // Flips from the current orientation to the other one: 0→180 when upright and
                // 180→0 when overturned.
                float deg = isOverturned ? 180f : 0f;
                flipAnimation.configure(deg, 180f - deg, 100);
                contentLayout.startAnimation(flipAnimation);
                break;
            case R.id.hud_content_layout:
                // If the header is hidden, a tap shows it; if it is shown, the tap cancels its
                // pending hide. Either way the 3 s timer restarts, so each tap keeps the header up
                // for another 3 s.
                if (headView.getVisibility() != View.VISIBLE) {
                    headView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
                    headView.setVisibility(View.VISIBLE);
                } else {
                    handler.removeMessages(MSG_HIDE_HEAD);
                }
                handler.sendEmptyMessageDelayed(MSG_HIDE_HEAD, 3000);
                break;
        }
    }

    private void ensureFlipAnimation() {
        // The animation is created once and reused. Fill-after keeps the content at its end
        // orientation once the animation finishes.
        if (flipAnimation == null) {
            flipAnimation = new Rotate3DAnimation();
            flipAnimation.setDuration(500);
            flipAnimation.setFillAfter(true);
            flipAnimation.setAnimationListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks a second flip while one is running, and hides the header now in place of any
        // delayed hide.
        headView.setRightClickable(false);
        handler.removeMessages(MSG_HIDE_HEAD);
        handler.sendEmptyMessage(MSG_HIDE_HEAD);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The flag toggles only at the end, so the button's label offers the opposite view before
        // the button is re-enabled.
        isOverturned = !isOverturned;
        headView.setRightStr(isOverturned ? R.string.hud_normal_view : R.string.hud_overturn_view);
        headView.setRightClickable(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_hud);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start command waits 500 ms. onPause removes it, so a pending start cannot be sent
        // after the stop command.
        handler.sendEmptyMessageDelayed(MSG_SEND_START_CMD, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(MSG_SEND_START_CMD);
        CCGlobal.sendIOCtrlMsgToDevs(41074, 0L);
    }
}
