package za.co.bravobex.adhawk.activity;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import za.co.bravobex.adhawk.R;

/**
 * Conference id, API key and beacon scan interval. The interval is kept as an int, because
 * MainActivity reads it with getInt.
 */
public class SettingsActivity extends PreferenceActivity {

    private final static String PREF_SCAN_INTERVAL = "beacon_scan_interval_settings";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // The preference is not persistent, so it never writes a string; the listener stores the int.
        EditTextPreference interval = (EditTextPreference) findPreference(PREF_SCAN_INTERVAL);
        interval.setText(String.valueOf(PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(PREF_SCAN_INTERVAL, 10000)));
        interval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                            .putInt(PREF_SCAN_INTERVAL, Integer.parseInt((String) newValue)).apply();
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });
    }
}
