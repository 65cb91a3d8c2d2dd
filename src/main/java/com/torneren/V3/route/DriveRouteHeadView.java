/*
 * Shows the summary row for one trip: an animated score circle, the mileage, the duration and two
 * further figures that depend on the product line. On the motor line those two slots show average
 * and top speed; on other lines they show average fuel consumption and fuel volume. Construction
 * binds a null entity so the row starts at zero, and setRouteInfo rebinds through the same method.
 */
package com.torneren.V3.route;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.model.RouteInfoEntity;
import com.torneren.V3.more.setting.options.UnitConverter;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.GradientCircle;

/**
 * @ Description  : 头部信息
 */

public class DriveRouteHeadView extends LinearLayout {
    private TextView mileageView;
    private TextView timeView;
    private TextView oilView;
    private TextView costView;
    private GradientCircle scoreView;

    public DriveRouteHeadView(Context context) {
        this(context, null);
    }

    public DriveRouteHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DriveRouteHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.view_drive_route_head, this);
        setOrientation(HORIZONTAL);
        mileageView = ViewUtil.findView(view, R.id.drive_mileage_view);
        timeView = ViewUtil.findView(view, R.id.drive_time_view);
        oilView = ViewUtil.findView(view, R.id.drive_oil_view);
        costView = ViewUtil.findView(view, R.id.drive_cost_view);
        scoreView = ViewUtil.findView(view, R.id.drive_score_view);
        bindData(context, null);
    }

    /**
     * Hides the score circle with GONE so the other views take its space. Later binds still call
     * animateScore on the hidden circle.
     */
    public void hideScore(){
        if (scoreView != null) {
            scoreView.setVisibility(GONE);
        }
    }

    public void setRouteInfo(RouteInfoEntity entity) {
        bindData(getContext(), entity);
    }

    /**
     * Every value from a missing entity becomes 0 before formatting. animateScore runs on each
     * bind, including the zero bind from the constructor.
     */
    private void bindData(Context context, RouteInfoEntity entity) {
        int score = entity == null ? 0 : entity.getScore();
        String mileage = UnitConverter.formatDistanceHtml(context, entity == null ? 0 : entity.getMileage());
        String time = DateUtil.formatMillisAsHourMin(entity == null ? 0 : entity.getTotal_time());
        scoreView.animateScore(score);

        // The formatted strings pass through Html.fromHtml, so any markup in them is displayed as
        // styled text.
        mileageView.setText(Html.fromHtml(context.getString(R.string.drive_route_mileage, mileage)));
        timeView.setText(Html.fromHtml(context.getString(R.string.drive_route_time, time)));
        // On the motor line, the oil and cost views are reused for average and top speed, both
        // formatted by formatRpm.
        if (ProductConfig.isMotorLine()) {
            String averageSpeed = UnitConverter.formatRpm(context, entity == null ? 0 : entity.getAverage_speed());
            String hightestSpeed = UnitConverter.formatRpm(context, entity == null ? 0 : entity.getMax_speed());
            oilView.setText(Html.fromHtml(context.getString(R.string.drive_average_speed, averageSpeed)));
            costView.setText(Html.fromHtml(context.getString(R.string.drive_hightest_speed, hightestSpeed)));
        } else {
            String oil = UnitConverter.formatPaceHtml(context, entity == null ? 0 : entity.getAverage_oil());
            String oilCost = UnitConverter.formatFuelVolume(context, entity == null ? 0 : entity.getOil());
            oilView.setText(Html.fromHtml(context.getString(R.string.drive_route_oil, oil)));
            costView.setText(Html.fromHtml(context.getString(R.string.drive_route_cost, oilCost)));
        }
    }
}
