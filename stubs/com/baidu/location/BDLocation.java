/* Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient hands it to its
 * listeners (coordinates, accuracy radius, direction, how it was found, and the address parts and
 * POI names that Geocoder gave for it). */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {

    /** Fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;

    /** Fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;

    int locType;
    double latitude;
    double longitude;
    float radius;
    float direction;
    String city;
    String street;
    String streetNumber;
    List<Poi> poiList = new ArrayList<>();

    /** TypeGpsLocation or TypeNetWorkLocation; 0 when no provider could give a fix. */
    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Bearing in degrees clockwise from north, 0-360. */
    public float getDirection() {
        return direction;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
