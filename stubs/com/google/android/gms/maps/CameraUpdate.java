// Stand-in for Play services' com.google.android.gms.maps.CameraUpdate: a change of the camera's
// target and zoom, made by CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;  // null keeps the current target
    private final float zoom;     // NaN keeps the current zoom
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition applyTo(CameraPosition position) {
        LatLng newTarget = target != null ? target : position.target;
        float newZoom = (Float.isNaN(zoom) ? position.zoom : zoom) + zoomBy;
        return new CameraPosition(newTarget, newZoom);
    }
}
