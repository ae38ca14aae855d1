// Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptor: a marker icon.
// Nothing is drawn, so it carries nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
