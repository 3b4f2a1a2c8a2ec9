// Stand-in for the Baidu location SDK's BDLocation.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String address;

    BDLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The fix's accuracy radius in metres; the setting gives none, so 0. */
    public float getRadius() {
        return 0f;
    }

    public String getAddrStr() {
        return address;
    }
}
