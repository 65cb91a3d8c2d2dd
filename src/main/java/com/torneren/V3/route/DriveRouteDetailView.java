/*
 * Shows a trip's driving figures: average and top speed, peak rpm, counts of hard acceleration and
 * hard braking, cost per unit of mileage and an optional assessment text. It also flips an arrow
 * icon to reflect an expanded or collapsed state. The constructors inflate the layout and bind a
 * null entity so every figure starts at zero, and setRouteInfo rebinds with real data through the
 * same bindData path. Speed labels and values go through UnitConverter so they follow the chosen
 * distance unit, and showValues chooses integer or two-decimal output for the cost.
 */
package com.torneren.V3.route;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.model.RouteInfoEntity;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.more.setting.options.UnitConverter;

import java.text.DecimalFormat;

public class DriveRouteDetailView extends RelativeLayout {

    private View contentView;
    private TextView averageSpeedView;
    private TextView highestSpeedView;
    private TextView highestRotateSpeedView;
    private TextView rapidAccelerationView;
    private TextView emergencyBrakeView;
    private TextView costPerKiloView;
    private TextView driveDescView;
    /**
     * Gives a non-integer cost two fixed decimals, so 12.5 is shown as 12.50.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private ImageView arrowView;

    public DriveRouteDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public DriveRouteDetailView(Context context) {
        this(context, null);
    }

    public DriveRouteDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        contentView = inflate(context, R.layout.view_drive_route_detail, this);
        averageSpeedView = ViewUtil.findView(contentView, R.id.average_speed_view);
        highestSpeedView = ViewUtil.findView(contentView, R.id.highest_speed_view);
        highestRotateSpeedView = ViewUtil.findView(contentView, R.id.highest_rotate_speed_view);
        rapidAccelerationView = ViewUtil.findView(contentView, R.id.rapid_accelaration_view);
        emergencyBrakeView = ViewUtil.findView(contentView, R.id.emergency_brake_view);
        costPerKiloView = ViewUtil.findView(contentView, R.id.cost_per_kilo_view);
        driveDescView = ViewUtil.findView(contentView, R.id.drive_des);
        arrowView = ViewUtil.findView(contentView, R.id.arrow_view);
        bindData(context, null);
    }

    /**
     * Relabels the two speed captions with the current distance unit on every bind, so a unit
     * change appears on the next setRouteInfo.
     */
    private void setSpeedUnit(Context context) {
        TextView avgSpeedView = ViewUtil.findView(contentView, R.id.drive_average_speed);
        TextView topSpeedView = ViewUtil.findView(contentView, R.id.drive_top_speed);
        String distUnit = UnitConverter.getDistanceUnit(context);
        avgSpeedView.setText(context.getString(R.string.drive_average_speed, distUnit));
        topSpeedView.setText(context.getString(R.string.drive_hightest_speed, distUnit));
    }

    public void setRouteInfo(RouteInfoEntity entity) {
        bindData(getContext(), entity);
    }

    private void bindData(Context context, RouteInfoEntity entity) {
        setSpeedUnit(context);


        // A null entity turns every figure into 0. The speeds are converted to the chosen distance
        // unit, while rpm and the event counts are shown as received.
        int averageSpeed = UnitConverter.formatDistanceInt(context, entity == null ? 0 : entity.getAverage_speed());
        int highestSpeed = UnitConverter.formatDistanceInt(context, entity == null ? 0 : entity.getMax_speed());
        int highestRotateSpeed = entity == null ? 0 : entity.getMax_rpm();
        int rapidAcceleration = entity == null ? 0 : entity.getAcc_times();
        int emergencyBrake = entity == null ? 0 : entity.getDec_times();
        // When mileage is zero the cost is set to 0 instead of dividing by zero.
        double costPerKilo = (entity == null || entity.getMileage() == 0) ? 0 : (entity.getOil_money() / entity.getMileage());

        showValues(averageSpeed, highestSpeed, highestRotateSpeed,
                rapidAcceleration, emergencyBrake, costPerKilo);

        // A missing or empty estimate hides the text with INVISIBLE, which keeps its space in the
        // layout.
        if (entity == null || StringUtils.isEmpty(entity.getEstimate())) {
            driveDescView.setVisibility(INVISIBLE);
        } else {
            driveDescView.setText(entity.getEstimate());
            driveDescView.setVisibility(VISIBLE);
        }
    }

    private void showValues(int averageSpeed, int highestSpeed, int highestRotateSpeed,
                            int rapidAcceleration, int emergencyBrake, double costPerKilo) {
        averageSpeedView.setText(String.valueOf(averageSpeed));
        highestSpeedView.setText(String.valueOf(highestSpeed));
        highestRotateSpeedView.setText(String.valueOf(highestRotateSpeed));
        rapidAccelerationView.setText(String.valueOf(rapidAcceleration));
        emergencyBrakeView.setText(String.valueOf(emergencyBrake));
        // A whole-number cost prints without decimals. For example, 12.0 casts to 12, compares
        // equal and shows "12". By contrast, 12.5 casts to 12, compares unequal and goes through
        // the 0.00 format.
        int costInt = (int) costPerKilo;
        if (costInt == costPerKilo) {
            costPerKiloView.setText(String.valueOf(costInt));
        } else {
            costPerKiloView.setText(decimalFormat.format(costPerKilo));
        }
    }

    /**
     * Treats rotationX modulo 360 as the state, where 0 means the arrow is unflipped. Expanding
     * from -180 animates to 0, and collapsing from 0 animates to -180. A call that matches the
     * current state starts no animation, so repeated calls do not keep spinning the arrow.
     */
    public void rotateArrow(boolean isExpand) {
        float rolled = arrowView.getRotationX();
        if (isExpand) {
            if (rolled % 360 != 0) {
                ObjectAnimator.ofFloat(arrowView, "rotationX", rolled, 180 + rolled).start();
            }
        } else {
            if (rolled % 360 == 0) {
                ObjectAnimator.ofFloat(arrowView, "rotationX", rolled, rolled - 180).start();
            }
        }
    }
}
