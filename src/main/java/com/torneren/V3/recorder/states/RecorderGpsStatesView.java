/*
 * A compound view that inflates its own layout and shows a GPS fix state, a satellite count and
 * six GPS readings taken from an AW_cdr_states message. The constructor calls updateGps(null), so
 * placeholders show until a real state is passed in. Each label comes from a format string
 * resource. The value part is tinted with gpsTextColor: from the last space to the end for
 * readings, and between the first and last space for the satellite count.
 */
package com.torneren.V3.recorder.states;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

public class RecorderGpsStatesView extends RelativeLayout {

    private TextView statesView;
    private TextView starView;
    private TextView lngView;
    private TextView latView;
    private TextView orientationView;
    private TextView precisionView;
    private TextView elevationView;
    private TextView speedView;
    private int gpsTextColor;

    public RecorderGpsStatesView(Context context) {
        // All constructors chain to the three-argument one, so every creation path inflates the
        // views and shows placeholders.
        this(context, null);
    }

    public RecorderGpsStatesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderGpsStatesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        // Must come after initViews, because updateGps writes to the TextViews and uses
        // gpsTextColor set there.
        updateGps(null);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.view_recorder_gps_states, this);
        statesView = ViewUtil.findView(view, R.id.gps_states_view);
        starView = ViewUtil.findView(view, R.id.gps_states_star);
        lngView = ViewUtil.findView(view, R.id.gps_lng_view);
        latView = ViewUtil.findView(view, R.id.gps_lat_view);
        orientationView = ViewUtil.findView(view, R.id.gps_orientation_view);
        precisionView = ViewUtil.findView(view, R.id.gps_precision_view);
        elevationView = ViewUtil.findView(view, R.id.gps_elevation_view);
        speedView = ViewUtil.findView(view, R.id.gps_speed_view);
        gpsTextColor = context.getResources().getColor(R.color.torneren_blue);
    }

    public void updateGps(UNIOCtrlDefs.AW_cdr_states state) {
        if (state != null) {
            updateSatellite(state.gps, state.gps_satellite);
            // Latitude and longitude arrive as integers scaled by 100000. For example, a raw
            // 3150000 is shown as 31.5.
            lngView.setText(formatGpsText(R.string.recorder_states_gps_lng, String.valueOf(state
                    .gps_lng / 100000f)));
            latView.setText(formatGpsText(R.string.recorder_states_gps_lat, String.valueOf(state
                    .gps_lat / 100000f)));
            // Heading and speed are shown as raw integers with no scaling.
            orientationView.setText(formatGpsText(R.string.recorder_states_gps_orientation, String
                    .valueOf(state.gps_degree)));
            precisionView.setText(formatGpsText(R.string.recorder_states_gps_precision, String
                    .valueOf(state.gps_hdop / 10f)));
            elevationView.setText(formatGpsText(R.string.recorder_states_gps_elevation, String
                    .valueOf(state.gps_msl / 10f)));
            speedView.setText(formatGpsText(R.string.recorder_states_gps_speed, String.valueOf
                    (state.gps_speed)));
        } else {
            // With no state, status 0 falls through to the fail text, the satellite count shows 0
            // and every reading shows the asterisk placeholder.
            updateSatellite(0, 0);
            String defValue = "*****";
            lngView.setText(formatGpsText(R.string.recorder_states_gps_lng, defValue));
            latView.setText(formatGpsText(R.string.recorder_states_gps_lat, defValue));
            orientationView.setText(formatGpsText(R.string.recorder_states_gps_orientation,
                    defValue));
            precisionView.setText(formatGpsText(R.string.recorder_states_gps_precision, defValue));
            elevationView.setText(formatGpsText(R.string.recorder_states_gps_elevation, defValue));
            speedView.setText(formatGpsText(R.string.recorder_states_gps_speed, defValue));
        }
    }

    private void updateSatellite(int gpsStatus, int satellite) {
        // Only 0x01 and 0x02 have their own texts. Any other status, including 0, uses the fail
        // string formatted with the raw status number.
        if (gpsStatus == 0x01) {
            statesView.setText(R.string.recorder_states_gps_ing);
        } else if (gpsStatus == 0x02) {
            statesView.setText(R.string.recorder_states_gps_success);
        } else {
            statesView.setText(getResources().getString(R.string.recorder_states_gps_fail,
                    gpsStatus));
        }
        starView.setText(formatStarText(String.valueOf(satellite)));
    }

    private SpannableString formatGpsText(@StringRes int strRes, String value) {
        String str = getContext().getString(strRes, value);
        SpannableString spanStr = new SpannableString(str);
        // The format string must contain a space. The span starts at the last one, so that space
        // and the value after it are tinted.
        int start = str.lastIndexOf(" ");
        spanStr.setSpan(new ForegroundColorSpan(gpsTextColor), start, str.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    private SpannableString formatStarText(String value) {
        String str = getContext().getString(R.string.recorder_states_gps_star, value);
        // The tint covers the text from the first space up to the last space. If the string has
        // only one space, start equals end and nothing is tinted.
        int start = str.indexOf(" ");
        int end = str.lastIndexOf(" ");
        SpannableString spanStr = new SpannableString(str);
        spanStr.setSpan(new ForegroundColorSpan(gpsTextColor), start, end, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }
}
