// Stand-in for Play services' com.google.android.gms.maps.model.MarkerOptions: the position, title
// and snippet of a marker to add to a GoogleMap.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    // Nothing is drawn, so the icon is not kept.
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
