// Stand-in for Play services' com.google.android.gms.maps.SupportMapFragment: a fragment without a
// view that hands out a GoogleMap that draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    // Posted to the main thread, like MapView.getMapAsync.
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(getActivity());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
