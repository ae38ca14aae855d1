// Stand-in for Play services' com.google.android.gms.location.FusedLocationProviderApi: with no
// fused provider, the last location is the newest last-known fix of the system LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        return newestFix((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE));
    }

    // The newest last-known fix of the enabled providers, or null when none has one; the maps
    // stand-in's my-location reads it too.
    public static Location newestFix(LocationManager locationManager) {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
