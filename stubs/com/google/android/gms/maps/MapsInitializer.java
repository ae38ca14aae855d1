// Stand-in for Play services' com.google.android.gms.maps.MapsInitializer: there is nothing to set
// up, so initialize answers SUCCESS.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
