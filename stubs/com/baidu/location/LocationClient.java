/* Stand-in for the Baidu location SDK's LocationClient: takes real fixes from Android's
 * LocationManager (network provider, plus GPS when the option opens it; the scan span is the update
 * interval), adds the address and POI name that Geocoder gives where the option asks for them, and
 * hands each fix to the registered listeners on the main thread. start() and stop() start and stop
 * the updates. When no provider is enabled (or location permission is missing), start() answers
 * once with a fix of type 0, so callers waiting for a fix are not left waiting. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            onFix(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        boolean enabled = false;
        try {
            for (String provider : providers) {
                if (!locationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                // Any scan span, 0 included, asks for repeated updates at that interval here,
                // unlike the Baidu SDK, where 0 locates once and a span under 1000 ms has no
                // effect.
                locationManager.requestLocationUpdates(provider, option.scanSpan, 0, providerListener, Looper.getMainLooper());
                enabled |= locationManager.isProviderEnabled(provider);
            }
        } catch (SecurityException e) {
            enabled = false;
        }
        if (!enabled) {
            BDLocation none = new BDLocation();
            handler.post(() -> dispatch(none));
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        locationManager.removeUpdates(providerListener);
    }

    private void onFix(Location fix) {
        BDLocation location = new BDLocation();
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        // Android's providers give WGS84 degrees, which this stub passes on unchanged; the Baidu
        // SDK converts each fix to the option's coorType.
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.radius = fix.getAccuracy();
        if (option.needDeviceDirect && fix.hasBearing()) {
            location.direction = fix.getBearing();
        }
        if (!option.needAddress || !Geocoder.isPresent()) {
            dispatch(location);
            return;
        }
        Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(location.latitude, location.longitude, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    handler.post(() -> dispatch(withAddress(location, addresses)));
                }

                @Override
                public void onError(String message) {
                    handler.post(() -> dispatch(location));
                }
            });
        } else {
            // Geocoder blocks, so older systems look the address up off the main thread.
            new Thread(() -> {
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                List<Address> found = addresses;
                handler.post(() -> dispatch(withAddress(location, found)));
            }).start();
        }
    }

    /**
     * City is the locality, street and number the thoroughfare parts; the feature name is the POI
     * when it names more than the street or the number.
     */
    private BDLocation withAddress(BDLocation location, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return location;
        }
        Address address = addresses.get(0);
        location.city = address.getLocality();
        location.street = address.getThoroughfare();
        location.streetNumber = address.getSubThoroughfare();
        String feature = address.getFeatureName();
        if (option.needPoiList && feature != null && !feature.equals(location.street)
                && !feature.equals(location.streetNumber)) {
            location.poiList.add(new Poi(feature));
        }
        return location;
    }

    /** A fix that arrives after stop() (its address was still being looked up) is dropped. */
    private void dispatch(BDLocation location) {
        if (!started) {
            return;
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
