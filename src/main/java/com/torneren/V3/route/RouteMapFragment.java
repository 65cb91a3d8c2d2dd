/*
 * Shows a trip on an AMap TextureMapView inside a route fragment. It forwards the fragment
 * lifecycle to the map view and draws tracks in one of two ways. drawRoute draws one polyline with
 * start and end markers and fits the camera to the track bounds. drawSpeedRoute splits the track
 * into runs of the same speed band, giving each run its own colour and a speed marker at its
 * middle point. Marker drawing, the speed bands and colours, and the loading view are inherited.
 * The bounds stored by drawRoute are the only ones drawSpeedRoute uses to move the camera.
 */
package com.torneren.V3.route;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.model.RouteTrack;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

public class RouteMapFragment extends BaseRouteFragment implements AMap.OnMapLoadedListener {

    private AMap aMap;
    private TextureMapView mapView;
    /**
     * Set only by drawRoute; drawSpeedRoute reuses whatever was stored last and skips the camera
     * move while it is null.
     */
    private LatLngBounds bounds;

    public static RouteMapFragment newInstance() {
        return new RouteMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drive_route_amap, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = ViewUtil.findView(view, R.id.amap_view);
        // The map view must get onCreate with the saved state before initMap reads its map; the
        // lifecycle overrides below forward the remaining callbacks.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    private void initMap() {
        // Configures the map of the current map view each time the view is created.
        if (mapView != null) {
            aMap = mapView.getMap();
            configureUiSettings();
            // Registering this fragment makes onMapLoaded run once the map has finished loading.
            aMap.setOnMapLoadedListener(this);
        }
    }

    private void configureUiSettings() {
        UiSettings settings = aMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setLogoPosition(2);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // Map state is saved into the same bundle that onViewCreated later passes to
            // mapView.onCreate.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onMapLoaded() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean clearMap() {
        if (aMap != null) {
            aMap.clear();
        }
        // Reports whether a map exists, so callers can tell a real clear from a no-op.
        return aMap != null;
    }

    @Override
    protected void drawRoute(List<RouteTrack> tracks) {
        // An empty track list or a missing map leaves the current drawing untouched.
        if (CommonUtil.isListEmpty(tracks) || aMap == null) {
            return;
        }
        clearMap();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        List<LatLng> latLngs = toLatLngList(tracks);
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
        // The bounds cover every point, and moveCamera below keeps a 100-pixel padding around
        // them.
        bounds = builder.build();

        markerHelper.addStartEndMarkers(aMap, latLngs.get(0), latLngs.get(latLngs.size() - 1));
        // The line is 8 dp wide, converted to pixels for the current screen.
        float width = ViewUtil.dpToPx(getContext(), 8);
        aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(width)
                .color(0xff2ba6fb));
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    @Override
    protected void drawSpeedRoute(List<RouteTrack> tracks) {
        if (CommonUtil.isListEmpty(tracks) || aMap == null) {
            return;
        }
        clearMap();
        LatLng startLatLng = toLatLng(tracks.get(0));
        LatLng toLatLng = toLatLng(tracks.get(tracks.size() - 1));
        markerHelper.addStartEndMarkers(aMap, startLatLng, toLatLng);
        float width = ViewUtil.dpToPx(getContext(), 8);
        List<LatLng> points = ListFactory.newArrayList();
        // mod is the index of the first track in the current run; each run's speed marker goes on
        // track (mod + i) / 2.
        int mod = 0;
        for (int i = 0; i < tracks.size(); i++) {
            RouteTrack routeTrack = tracks.get(i);
            if (i == 0) {
                points.add(toLatLng(routeTrack));
            } else {
                int index = i - 1;
                // A run continues while consecutive speeds fall in the same band. A single-track
                // list never gets here, so it only shows the start and end markers.
                if (isSameSpeedBand(tracks.get(index).getSp(), tracks.get(i).getSp())) {
                    points.add(toLatLng(routeTrack));
                    // Reaching the last track closes the final run.
                    if (i == tracks.size() - 1) {
                        // 画标记
                        RouteTrack mTrack = tracks.get((i + mod) / 2);
                        markerHelper.addSpeedMarker(TornerenApplication.getAppContext(), mTrack, aMap);
                        // 画线
                        aMap.addPolyline(new PolylineOptions().addAll(points).width(width)
                                .color(speedColor(tracks.get(index).getSp())));
                    }
                } else {
                    // 画标记
                    RouteTrack mTrack = tracks.get((mod + i) / 2);
                    markerHelper.addSpeedMarker(TornerenApplication.getAppContext(), mTrack, aMap);
                    // 画线
                    aMap.addPolyline(new PolylineOptions().addAll(points).width(width)
                            .color(speedColor(tracks.get(index).getSp())));
                    points.clear();
                    // The new run starts at the previous point, so neighbouring lines join without
                    // a gap.
                    points.add(toLatLng(tracks.get(index)));
                    points.add(toLatLng(routeTrack));
                    mod = index;
                    // A band change exactly at the last track leaves a two-point run, drawn with
                    // that last track's own speed colour.
                    if (i == tracks.size() - 1) {
                        // 画标记
                        RouteTrack lastTrack = tracks.get((i + mod) / 2);
                        markerHelper.addSpeedMarker(TornerenApplication.getAppContext(), lastTrack, aMap);
                        // 画线
                        aMap.addPolyline(new PolylineOptions().addAll(points).width(width)
                                .color(speedColor(routeTrack.getSp())));
                    }
                }
            }
        }
        if (bounds != null) {
            // These bounds come from the last drawRoute call, not from the tracks drawn here.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
    }

    private List<LatLng> toLatLngList(List<RouteTrack> tracks) {
        List<LatLng> latLngs = ListFactory.newArrayList();
        for (RouteTrack track : tracks) {
            LatLng latLng = toLatLng(track);
            latLngs.add(latLng);
        }
        return latLngs;
    }

    private LatLng toLatLng(RouteTrack routeTrack) {
        // getLa is used as latitude and getLn as longitude, following the LatLng constructor
        // order.
        return new LatLng(routeTrack.getLa(), routeTrack.getLn());
    }
}
