// Stand-in for the Baidu map SDK's BaiduMap: keeps the map centre, overlays and listeners of a MapView.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    /** Density-independent pixels per degree of latitude, about 18 per kilometre. */
    private static final double DP_PER_DEGREE = 2000;

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng centre = new LatLng(39.9087, 116.3975);
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    /**
     * My-location calls do nothing here; the real map shows a location marker.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    /**
     * The centre jumps at once, without the real map's animation, and every marker is placed
     * again.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        centre = update.target;
        for (Marker marker : markers) {
            place(marker);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        // Only marker options work here; any other overlay kind fails this cast.
        MarkerOptions markerOptions = (MarkerOptions) options;
        ImageView image = new ImageView(view.getContext());
        image.setImageResource(markerOptions.icon.resourceId);
        image.setZ(markerOptions.zIndex);
        final Marker marker = new Marker(this, markerOptions.position, image);
        image.setOnClickListener(v -> {
            if (onMarkerClickListener != null) {
                onMarkerClickListener.onMarkerClick(marker);
            }
        });
        markers.add(marker);
        view.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        place(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void hideInfoWindow() {
    }

    void remove(Marker marker) {
        markers.remove(marker);
        view.removeView(marker.image);
    }

    void click(float dx, float dy) {
        if (onMapClickListener != null) {
            double scale = scale();
            double latitude = centre.latitude - dy / scale;
            double longitude = centre.longitude + dx / (scale * Math.cos(Math.toRadians(centre.latitude)));
            onMapClickListener.onMapClick(new LatLng(latitude, longitude));
        }
    }

    private void place(Marker marker) {
        double scale = scale();
        LatLng position = marker.getPosition();
        marker.image.setTranslationX((float) ((position.longitude - centre.longitude)
                * Math.cos(Math.toRadians(centre.latitude)) * scale));
        marker.image.setTranslationY((float) ((centre.latitude - position.latitude) * scale));
    }

    /**
     * Fixed scale from density alone; the real map's scale follows its zoom.
     */
    private double scale() {
        return DP_PER_DEGREE * view.getResources().getDisplayMetrics().density;
    }
}
