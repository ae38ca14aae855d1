// Stand-in for Play services' com.google.android.gms.common.api.Api: the type of an API handed to
// GoogleApiClient.Builder.addApi (LocationServices.API). It carries nothing.
package com.google.android.gms.common.api;

public final class Api {
}
