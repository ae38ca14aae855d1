// Stand-in for Play services' com.google.android.gms.maps.GoogleMap: a map that draws nothing but
// keeps its markers and its camera's target and zoom, and reads the user's location from the
// system LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final LocationManager locationManager;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    // An unmoved map looks at (0, 0) from zoom 2.
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnMyLocationChangeListener myLocationChangeListener;

    // Hands each fix of the providers it is registered with to the my-location listener. A fix
    // already queued when the listener is cleared is dropped.
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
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

    GoogleMap(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    // Stand-in accessor for tests: the added markers, in the order they were added.
    public List<Marker> getMarkers() {
        return markers;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // The stand-in draws no my-location layer; getMyLocation and the my-location listener read
    // the LocationManager either way.
    public void setMyLocationEnabled(boolean enabled) {
    }

    // The newest last-known fix of the enabled providers, or null when there is none.
    public Location getMyLocation() {
        return FusedLocationProviderApi.newestFix(locationManager);
    }

    // A listener gets the next fixes of the enabled providers on the main thread; null stops them.
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        locationManager.removeUpdates(locationListener);
        if (listener != null) {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    // Paused, the map takes no fixes; resumed, a listener that is still set gets them again.
    void pause() {
        locationManager.removeUpdates(locationListener);
    }

    void resume() {
        setOnMyLocationChangeListener(myLocationChangeListener);
    }

    // The stand-in draws no info windows, so there is no click to report.
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    // Nothing is drawn, so the map type has no effect.
    public void setMapType(int type) {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    // No animation: the update applies at once.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    // No animation: the update applies at once and the callback, if any, hears it finish.
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }
}
