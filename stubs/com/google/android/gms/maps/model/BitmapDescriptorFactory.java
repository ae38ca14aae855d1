// Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory: makes
// marker icons, which the stand-in never draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
