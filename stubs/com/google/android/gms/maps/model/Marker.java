// Stand-in for Play services' com.google.android.gms.maps.model.Marker: a marker on a GoogleMap,
// with its title, snippet and position. Equality is identity, as with the real markers.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;

    // GoogleMap.addMarker makes the markers.
    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
