// Stand-in for the Baidu map SDK's Marker.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final BaiduMap map;
    private final LatLng position;
    final ImageView image;

    Marker(BaiduMap map, LatLng position, ImageView image) {
        this.map = map;
        this.position = position;
        this.image = image;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        map.remove(this);
    }
}
