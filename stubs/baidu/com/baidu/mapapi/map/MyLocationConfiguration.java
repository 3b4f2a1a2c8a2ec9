// Stand-in for the Baidu map SDK's MyLocationConfiguration: the map stand-in draws no location dot, so nothing is kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
    }

    public enum LocationMode {
        NORMAL
    }
}
