/*
 * Shows a recorded route on an AMap map inside a fragment built on BaseRouteFragment, which
 * supplies loadingView, markerHelper, isSameSpeedBand and speedColor. The TextureMapView is
 * created in onViewCreated and gets each lifecycle callback forwarded from the fragment. drawRoute
 * draws the whole track as one blue line, stores its bounds and fits the camera. drawSpeedRoute
 * splits a track into runs coloured by speed band, puts a speed marker on each run and reuses the
 * bounds drawRoute stored. Both clear the map first and do nothing until aMap exists.
 */
package com.torneren.V3.motor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.model.RouteTrack;
import com.torneren.V3.route.BaseRouteFragment;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

public class RouteMapFragment extends BaseRouteFragment implements AMap.OnMapLoadedListener {

    /**
     * Null until onViewCreated, which is why every lifecycle forward checks it.
     */
    private TextureMapView mapView;

    private AMap aMap;
    /**
     * Set only by drawRoute; null until then.
     */
    private LatLngBounds routeBounds;

    public static RouteMapFragment newInstance() {
        return new RouteMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drive_route_moto_amap, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapView = ViewUtil.findView(view, R.id.amap_view);
        // The map view must receive onCreate with the saved state before initMap calls getMap.
        mapView.onCreate(savedInstanceState);

        initMap();
    }

    private void initMap() {
        // Configures the map of the current map view each time the view is created.
        if (mapView != null) {
            aMap = mapView.getMap();
            this.setupUiSettings();
            aMap.setOnMapLoadedListener(this);
        }
    }

    private void setupUiSettings() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean clearMap() {
        if (aMap != null) aMap.clear();
        return aMap != null;
    }

    @Override
    protected void drawRoute(List<RouteTrack> routeTracks) {
        // An empty track or a missing map leaves the current drawing untouched.
        if (CommonUtil.isListEmpty(routeTracks) || aMap == null) {
            return;
        }

        clearMap();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List<LatLng> latLngs = toLatLngList(routeTracks);

        for (LatLng xLatLng : latLngs) {
            builder.include(xLatLng);
        }

        // Stored so drawSpeedRoute can frame the camera, since it does not compute bounds
        // itself.
        routeBounds = builder.build();

        // The first and last track points become the start and end markers; a one-point track puts
        // both on the same spot.
        markerHelper.addStartEndMarkers(aMap, latLngs.get(0), latLngs.get(latLngs.size() - 1));

        float polylineWitdh = ViewUtil.dpToPx(getContext(), 8);
        aMap.addPolyline(new PolylineOptions()
                .addAll(latLngs)
                .width(polylineWitdh)
                .color(0xFF2BA6FB));

        // The 100 is padding around the bounds so the line and its end markers stay clear of the
        // map edges.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, 100));
    }

    /**
     * Unlike drawRoute it computes no bounds of its own. A single-point track gets start and end
     * markers but no line, because the loop only ever adds point 0.
     */
    @Override
    protected void drawSpeedRoute(List<RouteTrack> routeTracks) {

        if (CommonUtil.isListEmpty(routeTracks) || aMap == null) {
            return;
        }

        clearMap();

        LatLng start = toLatLng(routeTracks.get(0));
        LatLng end = toLatLng(routeTracks.get(routeTracks.size() - 1));

        markerHelper.addStartEndMarkers(aMap, start, end);

        float polylineWitdh = ViewUtil.dpToPx(getContext(), 8);
        List<LatLng> innerPoly = ListFactory.newArrayList();

        // Index in routeTracks of the first point of the run being collected. Each new run starts
        // at the point before the speed change, so neighbouring runs share a point and the line
        // stays unbroken.
        int poyStartIndex = 0; // index

        // Splits the route into runs of consecutive points with the same speed as isSameSpeedBand
        // decides. When a run ends, it is drawn in that speed's colour with a marker at its middle
        // point. Example: if points 0–2 match and point 3 differs, the line 0..2 is drawn at index
        // 3 with a marker at point (0+3)/2 = 1.
        for (int index = 0; index < routeTracks.size(); index++) {

            RouteTrack routeTrack = routeTracks.get(index);

            if (index == 0) {
                innerPoly.add(toLatLng(routeTrack));
                continue;
            }

            RouteTrack preTrack = routeTracks.get(index - 1);

            if (isSameSpeedBand(preTrack.getSp(), routeTrack.getSp())) {
                innerPoly.add(toLatLng(routeTrack));

                // end step
                if (index == routeTracks.size() - 1) {
                    // The closing run includes the last point and is coloured by the speed of the
                    // point before it. Example: in a 7-point track whose last run spans points 2
                    // to 6, the marker goes on point (2+6)/2 = 4.
                    RouteTrack md = routeTracks.get((poyStartIndex + index) / 2);
                    // add marker on mid point
                    markerHelper.addSpeedMarker(TornerenApplication.getAppContext(), md, aMap);

                    // add polyline
                    aMap.addPolyline(new PolylineOptions()
                            .addAll(innerPoly)
                            .width(polylineWitdh)
                            .color(speedColor(routeTracks.get(index - 1).getSp())));
                }

            } else {
                // A speed change at index i closes the run that ended at i-1, and its colour comes
                // from the speed of point i-1, which lies in that run.
                RouteTrack md = routeTracks.get((poyStartIndex + index) / 2);
                // add marker on mid point
                markerHelper.addSpeedMarker(TornerenApplication.getAppContext(), md, aMap);

                // add polyline
                aMap.addPolyline(new PolylineOptions()
                        .addAll(innerPoly)
                        .width(polylineWitdh)
                        .color(speedColor(routeTracks.get(index - 1).getSp())));

                // start a new polyline
                innerPoly.clear();
                // Seeding the new run with the previous point joins the two coloured lines end to
                // end.
                innerPoly.add(toLatLng(routeTracks.get(index - 1)));
                innerPoly.add(toLatLng(routeTrack));

                poyStartIndex = index - 1;

                // The last point closes the new two-point run, so it is drawn here.
                if (index == routeTracks.size() - 1) {
                    // Here poyStartIndex is index-1, so the marker lands on the next-to-last
                    // point: for a 5-point track, (3+4)/2 = 3.
                    md = routeTracks.get((poyStartIndex + index) / 2);
                    markerHelper.addSpeedMarker(TornerenApplication.getAppContext(), md, aMap);

                    aMap.addPolyline(new PolylineOptions()
                            .addAll(innerPoly)
                            .width(polylineWitdh)
                            .color(speedColor(routeTrack.getSp())));
                }
            }
        }

        // Uses whatever bounds the last drawRoute call stored; with none stored, the camera stays
        // where it is.
        if (routeBounds != null)
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, 100));
    }

    private List<LatLng> toLatLngList(List<RouteTrack> routeTracks) {
        List<LatLng> latLngs = ListFactory.newArrayList();

        for (RouteTrack po : routeTracks) {
            latLngs.add(toLatLng(po));
        }
        return latLngs;
    }

    private LatLng toLatLng(RouteTrack routeTrack) {
        return new LatLng(routeTrack.getLa(), routeTrack.getLn());
    }
}
