/*
 * Builds marker bitmaps and adds start, end and speed markers to either a Google map or an AMap,
 * with one overload pair for each. A speed marker is a TextView drawn off screen with a bubble
 * background, its text coloured by speed, then rendered to a bitmap. That bitmap is scaled to a
 * fixed width of iconPx, keeping its aspect ratio. The singleton computes iconPx once from the
 * screen density of the first context it receives.
 */
package com.torneren.V3.route;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.model.RouteTrack;
import com.torneren.V3.more.setting.options.UnitConverter;
import com.amap.api.maps.AMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * 轨迹地图标记工具
 */
public class RouteMarkerHelper {

    /**
     * Target width, in dp, of speed bubble bitmaps.
     */
    private static final int iconSize = 60;
    /**
     * Indexed by createSpeedBubble: 0 for low, 1 for middle and 2 for high speeds.
     */
    private static final int[] speedColors = new int[] {
            Color.rgb(255, 32, 69),
            Color.rgb(255, 204, 0),
            Color.rgb(0, 176, 68)
    };
    private static RouteMarkerHelper instance;

    private int iconPx;

    /**
     * Only the first call's context is used; later contexts do not change iconPx.
     */
    public static RouteMarkerHelper getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (RouteMarkerHelper.class) {
                if (instance == null) {
                    instance = new RouteMarkerHelper(context);
                }
            }
            return instance;
        }
    }

    private RouteMarkerHelper(Context context) {
        // For example, density 3.0 gives 180 pixels.
        iconPx = (int) (1.0f * context.getResources().getDisplayMetrics().density * iconSize);
    }

    /**
     * 缩放bitmap
     */
    private Bitmap scaleBitmap(Bitmap bm) {
        Matrix m = new Matrix();
        int origWidth = bm.getWidth();
        int origHeight = bm.getHeight();
        int w = iconPx;
        // The height keeps the source aspect ratio: a 120x60 source scaled to width 180 gets
        // height 90, so both scales are 1.5. Truncation to int can make the height scale slightly
        // smaller than the width scale.
        int h = (int)(1.0f*w / origWidth*origHeight);
        float scaleH = h / (float)origHeight;
        float scaleW = w / (float)origWidth;
        m.postScale(scaleW, scaleH);
        bm = Bitmap.createBitmap(bm, 0, 0, origWidth, origHeight, m, true);
        return bm;
    }

    /**
     * 按dp宽度缩放资源图片
     */
    public Bitmap loadScaledBitmap(Context context, int resId, int size) {
        Matrix m = new Matrix();
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
        int origWidth = bm.getWidth();
        int origHeight = bm.getHeight();
        // Same scaling as scaleBitmap, but the target width comes from the size argument in dp
        // instead of iconPx.
        int w = (int) (1.0f * size * context.getResources().getDisplayMetrics().density);
        int h = (int)(1.0f*w / origWidth*origHeight);
        float scaleH = h / (float)origHeight;
        float scaleW = w / (float)origWidth;
        m.postScale(scaleW, scaleH);
        bm = Bitmap.createBitmap(bm, 0, 0, origWidth, origHeight, m, true);
        return bm;
    }

    /**
     * 构造速度气泡bitmap
     */
    private Bitmap createSpeedBubble(Context context, int speed) {
        ViewGroup bubbleView = new FrameLayout(context);
        TextView contentView = new TextView(context);
        bubbleView.addView(contentView);
        contentView.setBackgroundResource(R.drawable.bubble_speed);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(16);
        // The text goes through the unit converter, but the colour thresholds compare the raw
        // speed: below 18 is red, 18 to 34 is yellow, and 35 or more is green, so 20 comes out
        // yellow.
        String speedMph = UnitConverter.formatDistanceAndUnit(context, speed);
        contentView.setText(speedMph);
        if (speed < 18) {
            // 红色
            contentView.setTextColor(speedColors[0]);
        } else if (speed < 35) {
            // 黄色
            contentView.setTextColor(speedColors[1]);
        } else {
            // 绿色
            contentView.setTextColor(speedColors[2]);
        }
        // UNSPECIFIED lets the text take its natural size. Layout then uses that size so the
        // drawing cache has real dimensions to render.
        bubbleView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        bubbleView.layout(0, 0, contentView.getMeasuredWidth(),
                contentView.getMeasuredHeight());
        bubbleView.buildDrawingCache();
        return bubbleView.getDrawingCache();
    }

    /**
     * 添加速度maker
     */
    public void addSpeedMarker(Context context, RouteTrack routeTrack, GoogleMap aMap) {
        // A null map or track adds nothing.
        if (aMap == null || routeTrack == null) {
            return;
        }
        Bitmap bitmap = createSpeedBubble(context, routeTrack.getSp());
        bitmap = scaleBitmap(bitmap);
        // The anchor puts the track position at the bubble's horizontal centre, 90% of the way
        // down.
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.9f)
                .position(new LatLng(routeTrack.getLa(), routeTrack.getLn()))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    /**
     * 添加起始点marker
     */
    public void addStartEndMarkers(GoogleMap aMap, LatLng start, LatLng end) {
        if (aMap == null) {
            return;
        }
        // The start icon is centred on its point, while the end icon is anchored bottom-centre so
        // it sits above its point.
        aMap.addMarker(new MarkerOptions().position(start)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_start)));
        aMap.addMarker(new MarkerOptions().position(end)
                        .anchor(0.5f, 1f)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_end)));
    }

    /**
     * 添加速度maker
     */
    public void addSpeedMarker(Context context, RouteTrack routeTrack, AMap aMap) {
        // Mirrors the Google overload above using the AMap model classes; RouteMapFragment calls
        // this one.
        if (aMap == null || routeTrack == null) {
            return;
        }
        // 添加标记
        Bitmap bitmap = createSpeedBubble(context, routeTrack.getSp());
        bitmap = scaleBitmap(bitmap);
        aMap.addMarker(new com.amap.api.maps.model.MarkerOptions().anchor(0.5f, 0.9f)
                .position(new com.amap.api.maps.model.LatLng(routeTrack.getLa(), routeTrack.getLn()))
                .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    /**
     * 添加起始点marker
     */
    public void addStartEndMarkers(AMap aMap, com.amap.api.maps.model.LatLng start, com.amap.api.maps.model.LatLng end) {
        // Same anchors as the Google overload, so both map types place the start and end icons the
        // same way.
        if (aMap == null) {
            return;
        }
        aMap.addMarker(
                new com.amap.api.maps.model.MarkerOptions().position(start)
                        .anchor(0.5f, 0.5f)
                        .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_start)));
        aMap.addMarker(
                new com.amap.api.maps.model.MarkerOptions().position(end)
                        .anchor(0.5f, 1f)
                        .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_end)));
    }
}
