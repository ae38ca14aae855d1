// Stand-in for the beacon SDK's com.reveldigital.adhawk.lib.BeaconClient (no registry serves it):
// builds a client from the settings and starts or stops the scan service stand-in.
package com.reveldigital.adhawk.lib;

import android.content.Context;
import android.content.Intent;

public class BeaconClient {

    private final Context context;
    private final int scanInterval;

    private BeaconClient(Context context, int scanInterval) {
        this.context = context;
        this.scanInterval = scanInterval;
    }

    /**
     * Starts the scan service with this client's scan interval.
     */
    public void connect() {
        Intent intent = new Intent(context, BeaconScanServiceLe.class);
        intent.putExtra("scan_interval", scanInterval);
        context.startService(intent);
    }

    public static void forceBeaconScanServiceOn(Context context) {
        context.startService(new Intent(context, BeaconScanServiceLe.class));
    }

    public static void forceBeaconScanServiceOff(Context context) {
        context.stopService(new Intent(context, BeaconScanServiceLe.class));
    }

    public static class MalformedRevelBeaconException extends Exception {
        public MalformedRevelBeaconException(String message) {
            super(message);
        }
    }

    public static class Builder {

        private final Context context;
        private int scanInterval = 10000;
        private String apiKey;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder scanInterval(int scanInterval) {
            this.scanInterval = scanInterval;
            return this;
        }

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        /**
         * Accepted for the caller's sake; the stand-in keeps no user profile.
         */
        public Builder userProfile(boolean userProfile) {
            return this;
        }

        public BeaconClient build() throws MalformedRevelBeaconException {
            if (apiKey == null || apiKey.isEmpty()) {
                throw new MalformedRevelBeaconException("An API key is required");
            }
            return new BeaconClient(context, scanInterval);
        }
    }
}
