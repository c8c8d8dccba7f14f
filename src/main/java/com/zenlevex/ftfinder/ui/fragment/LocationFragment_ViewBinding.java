/*
 * Binds only the map view. The constructor finds R.id.map in source, casts it to MapView and
 * stores it in the fragment, and throws if it is missing or has another type.
 */
package com.zenlevex.ftfinder.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.zenlevex.finder.R;

public class LocationFragment_ViewBinding implements Unbinder {
    private LocationFragment target;

    public LocationFragment_ViewBinding(LocationFragment target, View source) {
        this.target = target;

        target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    }

    @Override
    public void unbind() {
        target = null;
    }
}
