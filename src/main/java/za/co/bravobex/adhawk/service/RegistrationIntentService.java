package za.co.bravobex.adhawk.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.UUID;

import static za.co.bravobex.adhawk.utils.Globals.PREF_GCM_INSTANCE_ID;
import static za.co.bravobex.adhawk.utils.Globals.REGISTRATION_COMPLETE;

/**
 * Keeps one instance id for this install (a random UUID made the first time) and announces
 * registration_complete. No push server is named, so no token is sent anywhere.
 */
public class RegistrationIntentService extends IntentService {

    private static final String LOG_TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getString(PREF_GCM_INSTANCE_ID, "").equals("")) {
            prefs.edit().putString(PREF_GCM_INSTANCE_ID, UUID.randomUUID().toString()).apply();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(REGISTRATION_COMPLETE));
    }
}
