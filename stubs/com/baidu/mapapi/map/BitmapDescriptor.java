/* Stand-in for the Baidu map SDK's BitmapDescriptor: the picture of a marker or of the location
 * layer. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
