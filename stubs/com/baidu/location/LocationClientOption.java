/* Stand-in for the Baidu location SDK's LocationClientOption: what LocationClient asks of
 * Android's LocationManager and Geocoder. */
package com.baidu.location;

public class LocationClientOption {

    /** Hight_Accuracy: GPS (when opened) and network providers together. */
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    /** Kept only: fixes are passed on in the coordinates the providers give. */
    String coorType;
    int scanSpan;
    boolean needDeviceDirect;
    boolean needAddress;
    boolean needPoiList;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Interval in milliseconds between updates. */
    public void setScanSpan(int scanSpan) {
        // 0 gives repeated updates in this stub; in the Baidu SDK it means one fix.
        this.scanSpan = scanSpan;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
        this.needPoiList = needPoiList;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
