// Stand-in for the beacon SDK's com.reveldigital.adhawk.lib.BeaconScanServiceLe (no registry serves
// it). There is no Bluetooth LE radio here: a sighting arrives as a start intent carrying a Beacon
// under "com.reveldigital.adhawk.lib.extra.BEACON". The beacon is stored as active and BEACON_FOUND
// is broadcast; a beacon not seen again within the scan interval is set inactive and BEACON_EXPIRED
// is broadcast.
package com.reveldigital.adhawk.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BeaconScanServiceLe extends Service {

    private static final String ACTION_SERVICE_ACTIVE_CHANGE = "com.reveldigital.adhawk.lib.action.SERVICE_ACTIVE_CHANGE";
    private static final String ACTION_BEACON_FOUND = "com.reveldigital.adhawk.lib.action.BEACON_FOUND";
    private static final String ACTION_BEACON_EXPIRED = "com.reveldigital.adhawk.lib.action.BEACON_EXPIRED";
    private static final String EXTRA_SERVICE_ACTIVE_CHANGE_TYPE = "com.reveldigital.adhawk.lib.extra.SERVICE_ACTIVE_CHANGE_TYPE";
    private static final String EXTRA_BEACON_BUNDLE = "com.reveldigital.adhawk.lib.extra.BEACON_BUNDLE";
    private static final String EXTRA_BEACON = "com.reveldigital.adhawk.lib.extra.BEACON";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> expiries = new HashMap<>();
    private int scanInterval = 10000;

    @Override
    public void onCreate() {
        super.onCreate();
        sendActiveChange(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            scanInterval = intent.getIntExtra("scan_interval", scanInterval);
            Beacon beacon = intent.getParcelableExtra(EXTRA_BEACON);
            if (beacon != null) {
                sighted(beacon);
            }
        }
        return START_STICKY;
    }

    private void sighted(final Beacon beacon) {
        RevelDAO.getInstance(this).saveBeacon(beacon);

        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_BEACON, beacon);
        Intent found = new Intent(ACTION_BEACON_FOUND);
        found.putExtra(EXTRA_BEACON_BUNDLE, bundle);
        sendBroadcast(found);

        // Re-armed on every sighting, so only a beacon missing for a whole interval expires.
        Runnable old = expiries.remove(beacon.getRevelId());
        if (old != null) {
            handler.removeCallbacks(old);
        }
        Runnable expiry = new Runnable() {
            @Override
            public void run() {
                expiries.remove(beacon.getRevelId());
                RevelDAO.getInstance(getApplicationContext()).setBeaconActive(beacon.getInternalId(), false);
                getApplicationContext().sendBroadcast(new Intent(ACTION_BEACON_EXPIRED));
            }
        };
        expiries.put(beacon.getRevelId(), expiry);
        handler.postDelayed(expiry, scanInterval);
    }

    @Override
    public void onDestroy() {
        // Pending expiries are left to run: with the scanner off, nothing is seen again.
        sendActiveChange(false);
        super.onDestroy();
    }

    private void sendActiveChange(boolean active) {
        Intent intent = new Intent(ACTION_SERVICE_ACTIVE_CHANGE);
        intent.putExtra(EXTRA_SERVICE_ACTIVE_CHANGE_TYPE, active);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
