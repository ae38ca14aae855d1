// Stand-in for Play services' com.google.android.gms.maps.OnMapReadyCallback: receives the
// GoogleMap once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
