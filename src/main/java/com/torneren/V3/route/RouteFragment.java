/*
 * Draws BaseRouteFragment's trips on a Google MapView. The MapView is created in onViewCreated and
 * gets the fragment's lifecycle calls forwarded to it; the map is only usable after onMapReady.
 * Until then, drawRoute and drawSpeedRoute store their tracks and replay them once the map
 * arrives. drawRoute records the track's bounds, and drawSpeedRoute reuses those bounds to frame
 * the camera.
 */
package com.torneren.V3.route;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.R;
import com.torneren.V3.TornerenApplication;
import com.torneren.V3.model.RouteTrack;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * The route tab on Google Maps (map index 0): the same drawing as RouteMapFragment does on AMap.
 * A route that arrives before the map is ready is drawn once it is.
 */
public class RouteFragment extends BaseRouteFragment implements OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback {

    /**
     * Null after onDestroyView, so every lifecycle forward checks it.
     */
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Set only by drawRoute, so drawSpeedRoute frames the camera only after a plain drawing has
     * run.
     */
    private LatLngBounds bounds;
    /**
     * Tracks received before the map was ready; a later call replaces them.
     */
    private List<RouteTrack> pendingTracks;
    /**
     * Whether the last pending call was the speed drawing. Because showRoute calls drawRoute
     * before showTracks, the replay still gets its bounds from drawRoute first.
     */
    private boolean pendingSpeed;

    public static RouteFragment newInstance() {
        return new RouteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drive_route_gmap, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = ViewUtil.findView(view, R.id.gmap_view);
        // A MapView must receive the host's lifecycle calls, starting with onCreate, before
        // getMapAsync can deliver the map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        UiSettings settings = map.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setTiltGesturesEnabled(false);
        map.setOnMapLoadedCallback(this);
        // Replays the call stored before the map existed: plain first, to set bounds, then the
        // speed drawing if that was the last request.
        if (pendingTracks != null) {
            drawRoute(pendingTracks);
            if (pendingSpeed) {
                drawSpeedRoute(pendingTracks);
            }
            pendingTracks = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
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
    public void onDestroyView() {
        if (mapView != null) {
            // The map view is destroyed with the fragment's view, and the map reference is dropped
            // so that later draws are stored as pending instead.
            mapView.onDestroy();
            mapView = null;
        }
        googleMap = null;
        super.onDestroyView();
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
        // The trip summary is only revealed once map tiles have loaded.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean clearMap() {
        if (googleMap != null) {
            googleMap.clear();
        }
        // True only when a map existed and was cleared.
        return googleMap != null;
    }

    @Override
    protected void drawRoute(List<RouteTrack> tracks) {
        if (CommonUtil.isListEmpty(tracks)) {
            return;
        }
        if (googleMap == null) {
            pendingTracks = tracks;
            pendingSpeed = false;
            return;
        }
        // Markers and lines from the previous trip are removed before this one is drawn.
        clearMap();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List<LatLng> latLngs = ListFactory.newArrayList();
        for (RouteTrack track : tracks) {
            LatLng latLng = toLatLng(track);
            latLngs.add(latLng);
            builder.include(latLng);
        }
        bounds = builder.build();
        // The first and last points mark the start and end of the trip.
        markerHelper.addStartEndMarkers(googleMap, latLngs.get(0), latLngs.get(latLngs.size() - 1));
        googleMap.addPolyline(new PolylineOptions().addAll(latLngs)
                .width(ViewUtil.dpToPx(getContext(), 8)).color(0xff2ba6fb));
        // Frames every point of the track, with 100 px of padding.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    /**
     * Runs of points in one speed band become one line in the band's colour with a speed marker
     * at the run's middle point; each run starts at the last point of the one before.
     */
    @Override
    protected void drawSpeedRoute(List<RouteTrack> tracks) {
        if (CommonUtil.isListEmpty(tracks)) {
            return;
        }
        if (googleMap == null) {
            pendingTracks = tracks;
            pendingSpeed = true;
            return;
        }
        clearMap();
        markerHelper.addStartEndMarkers(googleMap, toLatLng(tracks.get(0)), toLatLng(tracks.get(tracks.size() - 1)));
        float width = ViewUtil.dpToPx(getContext(), 8);
        List<LatLng> points = ListFactory.newArrayList();
        points.add(toLatLng(tracks.get(0)));
        // Index of the first point of the current run; the run's marker goes at its middle point.
        int start = 0;
        for (int i = 1; i < tracks.size(); i++) {
            int previous = tracks.get(i - 1).getSp();
            boolean same = isSameSpeedBand(previous, tracks.get(i).getSp());
            if (same) {
                // Points in the same band extend the current run's line.
                points.add(toLatLng(tracks.get(i)));
            }
            if (!same || i == tracks.size() - 1) {
                // Marks and draws the finished run in the previous point's band. For example, with
                // speeds 10, 12, 20, 22: at i=2 the run 0–1 is drawn in band 0 with its marker on
                // point 1; the next run starts at point 1 and is drawn at i=3 in band 1 with its
                // marker on point 2.
                markerHelper.addSpeedMarker(TornerenApplication.getAppContext(), tracks.get((start + i) / 2), googleMap);
                googleMap.addPolyline(new PolylineOptions().addAll(points).width(width).color(speedColor(previous)));
            }
            if (!same) {
                points.clear();
                // The new run starts at the last point of the old run, so the coloured lines join
                // without a gap.
                points.add(toLatLng(tracks.get(i - 1)));
                points.add(toLatLng(tracks.get(i)));
                start = i - 1;
                // When the band changes at the last point, the two-point run is drawn at once,
                // since the loop ends before it could be.
                if (i == tracks.size() - 1) {
                    markerHelper.addSpeedMarker(TornerenApplication.getAppContext(), tracks.get((start + i) / 2), googleMap);
                    googleMap.addPolyline(new PolylineOptions().addAll(points).width(width).color(speedColor(tracks.get(i).getSp())));
                }
            }
        }
        // The camera reuses the bounds from the last plain drawing.
        if (bounds != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
    }

    private LatLng toLatLng(RouteTrack track) {
        // The track's la and ln values are passed to LatLng as latitude and longitude.
        return new LatLng(track.getLa(), track.getLn());
    }
}
