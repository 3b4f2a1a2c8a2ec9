// Stand-in for the Baidu location SDK's LocationClientOption: the fix comes from a setting, so only the address choice counts.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;

    public enum LocationMode {
        Battery_Saving, Device_Sensors
    }

    public void setLocationMode(LocationMode locationMode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
