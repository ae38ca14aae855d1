// Stand-in for Play services' com.google.android.gms.location.LocationServices: the API token for
// GoogleApiClient.Builder.addApi and the fused location provider, here read from the system
// LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
