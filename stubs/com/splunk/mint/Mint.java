// Stand-in for the Splunk Mint crash-reporting SDK (com.splunk.mint, not served by any registry):
// it reports nothing, it only hands uncaught exceptions to the MintCallback before the previous handler.
package com.splunk.mint;

import android.content.Context;

public final class Mint {

    private static MintCallback mintCallback;
    private static boolean sessionStarted;

    private Mint() {
    }

    /** The stand-in does no network monitoring. */
    public static void disableNetworkMonitoring() {
    }

    public static void setMintCallback(MintCallback callback) {
        mintCallback = callback;
    }

    // The handler is installed once; a later session (a new activity) keeps it, so each crash
    // reaches the current callback once.
    public static void initAndStartSession(Context context, String apiKey) {
        if (sessionStarted) {
            return;
        }
        sessionStarted = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                if (mintCallback != null) {
                    mintCallback.lastBreath(e instanceof Exception ? (Exception) e : new Exception(e));
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
