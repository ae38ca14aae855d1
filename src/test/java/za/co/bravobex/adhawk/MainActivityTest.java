/*
 * Robolectric tests of MainActivity's user journeys: first-run routing, the navigation drawer,
 * profile and sign-in, settings reaching the scan service, deep links, NFC tags, notification taps
 * and logging of uncaught exceptions. Each test starts activities through the AppTestBase helpers,
 * then checks what the activity started, wrote to the default SharedPreferences, stored through
 * RevelDAO or showed. The static helpers here are reused by other tests. After changing data,
 * tests reopen the drawer with open() so that its header and counters are read again.
 */
package za.co.bravobex.adhawk;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.reveldigital.adhawk.lib.Beacon;
import com.reveldigital.adhawk.lib.BeaconScanServiceLe;
import com.reveldigital.adhawk.lib.Media;
import com.reveldigital.adhawk.lib.RevelDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import za.co.bravobex.adhawk.activity.IntroActivity;
import za.co.bravobex.adhawk.activity.MainActivity;
import za.co.bravobex.adhawk.activity.ProfileActivity;
import za.co.bravobex.adhawk.activity.SettingsActivity;
import za.co.bravobex.adhawk.activity.SignInActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the class name of the next activity the given activity started, taking it off
     * Robolectric's queue so a later call sees the one after.
     */
    static String started(MainActivity m) {
        return shadowOf(m).getNextStartedActivity().getComponent().getClassName();
    }

    static void open(MainActivity m) {
        // Closing first makes the open a real transition even when the drawer is already open, and
        // draining the looper lets the drawer's open handling run before asserts.
        drawer(m).closeDrawer(Gravity.START);
        drawer(m).openDrawer(Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The counter shown beside a section, null when hidden. */
    static CharSequence counter(MainActivity m, String section) {
        // The counter is the third child of the row holding the section's label; a hidden counter
        // reads as null so a test can tell "no count" apart from "0".
        TextView c = (TextView) ((ViewGroup) drawerText(m, section).getParent()).getChildAt(2);
        return c.getVisibility() == View.VISIBLE ? c.getText() : null;
    }

    @Test
    public void j1FirstRunShowsIntroOnceThenMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // A first launch finishes at once and records first_time as false, so the intro is shown
        // on this launch only.
        assertTrue(first.isFinishing());
        assertFalse(prefs().getBoolean("first_time", true));
        Intent toIntro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        intro.findViewById(R.id.intro_start).performClick();
        assertTrue(intro.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        assertFalse(main.isFinishing());
        // The MainActivity started by the intro must not redirect again, because first_time is now
        // false.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Home", main.getTitle().toString());
    }

    @Test
    public void j2DrawerHeaderAndCountersRefreshOnOpen() {
        prefs().edit().putString("username", "Zed").commit();
        MainActivity main = startMain(new Intent());
        assertNotNull(drawerText(main, "Zed"));
        assertNull(counter(main, "Favorites"));
        RevelDAO db = RevelDAO.getInstance(main);
        Beacon b = new Beacon();
        b.setRevelId("b1");
        db.saveBeacon(b);
        Media m = new Media();
        m.setRevelId("m1");
        // insertCoupon returns the new row id, which starCoupon takes; of the two coupons inserted
        // only this one is starred, so Favorites and Nearby beacons should both read 1.
        db.starCoupon((int) db.insertCoupon(m));
        db.insertCoupon(new Media());
        // Blanking the username makes the header fall back to the "Your Name" placeholder, while
        // the email is shown as saved.
        prefs().edit().putString("username", "").putString("email", "q@x.co").commit();
        open(main);
        assertEquals("1", counter(main, "Nearby beacons"));
        assertEquals("1", counter(main, "Favorites"));
        assertNull(drawerText(main, "Zed"));
        assertNotNull(drawerText(main, "Your Name"));
        assertNotNull(drawerText(main, "q@x.co"));
    }

    @Test
    public void j15ProfileSavedAndShownSignInOnce() {
        MainActivity main = startMain(new Intent());
        ((View) drawerText(main, "Your Name").getParent()).performClick();
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) p.findViewById(R.id.profile_username)).setText("Zed");
        ((EditText) p.findViewById(R.id.profile_email)).setText("zed@x.co");
        ((EditText) p.findViewById(R.id.profile_phone)).setText("0821234567");
        ((EditText) p.findViewById(R.id.profile_gender)).setText("M");
        ((DatePicker) p.findViewById(R.id.profile_birthday)).updateDate(1990, 4, 17);
        // DatePicker months are zero-based, so month 4 set above must be stored as birthmonth 5,
        // with day and year stored as given.
        p.findViewById(R.id.profile_save).performClick();
        assertTrue(p.isFinishing());
        SharedPreferences s = prefs();
        assertEquals("0821234567", s.getString("phone", null));
        assertEquals("M", s.getString("gender", null));
        assertEquals(17, s.getInt("birthday", 0));
        assertEquals(5, s.getInt("birthmonth", 0));
        assertEquals(1990, s.getInt("birthyear", 0));
        open(main);
        assertNotNull(drawerText(main, "Zed"));
        assertNotNull(drawerText(main, "zed@x.co"));

        // Starting MainActivity with the profile extra sends the user to SignInActivity.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(main, MainActivity.class).putExtra("profile", true)).setup();
        assertEquals(SignInActivity.class.getName(), started(c.get()));
        // A pause and resume must not start SignInActivity a second time.
        c.pause().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void j16ScanIntervalFromSettingsReachesScanService() {
        MainActivity main = startMain(new Intent());
        drawerText(main, "Settings").performClick();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The item at position 2 is expected to be the scan interval entry; clicking it opens the
        // edit dialog that the next lines fill in and confirm.
        s.getListView().performItemClick(null, 2, 2);
        EditTextPreference pref = (EditTextPreference) s.findPreference("beacon_scan_interval_settings");
        pref.getEditText().setText("30000");
        ((AlertDialog) pref.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text "30000" typed into the dialog must come back as an int, not a string.
        assertEquals(30000, prefs().getInt("beacon_scan_interval_settings", 0));

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        startMain(new Intent());
        Intent svc;
        // Other services can start alongside the scanner, so started services are read until the
        // scan service turns up.
        do {
            svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!svc.getComponent().getClassName().equals(BeaconScanServiceLe.class.getName()));
        // The stored interval is handed to the scan service as its scan_interval extra.
        assertEquals(30000, svc.getIntExtra("scan_interval", 0));
    }

    static Intent nfc(NdefRecord r) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(r)});
    }

    @Test
    public void j17DeepLinkNfcAndNotification() throws Exception {
        // Two playlists in groups BUCO and ABC show which group the deep link selects.
        PlaylistsTest.servePlaylists(PlaylistsTest.pl("1", "BUCO Talks", "BUCO", PlaylistsTest.src("s1", "Image", "i1")),
                PlaylistsTest.pl("2", "ABC Talks", "ABC", PlaylistsTest.src("s2", "Image", "i2")));
        MainActivity linked = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("adhawk://ABC")));
        assertEquals("ABC", prefs().getString("conference_id", null));
        waitFor(() -> drawerText(linked, "ABC Talks") != null);
        assertNull(drawerText(linked, "BUCO Talks"));
        // An NFC text/plain record carrying a plain word is also taken as a conference id.
        startMain(nfc(NdefRecord.createMime("text/plain", "XYZ".getBytes())));
        assertEquals("XYZ", prefs().getString("conference_id", null));

        Beacon b = new Beacon();
        b.setRevelId("b1");
        b.setName("Pie Shop");
        b.setMacAddress("AA:BB:CC:DD:EE:FF");
        RevelDAO.getInstance(RuntimeEnvironment.getApplication()).saveBeacon(b);
        // A payload matching a saved beacon's MAC address shows a toast with that beacon's name
        // instead of changing the conference.
        startMain(nfc(NdefRecord.createMime("text/plain", "AA:BB:CC:DD:EE:FF".getBytes())));
        assertEquals("Pie Shop detected!", ShadowToast.getTextOfLatestToast());
        startMain(nfc(NdefRecord.createMime("text/plain", "11:22:33:44:55:66".getBytes())));
        // An unknown MAC address gets the "Unknown Beacon!" toast and still leaves conference_id
        // at XYZ.
        assertEquals("Unknown Beacon!", ShadowToast.getTextOfLatestToast());
        assertEquals("XYZ", prefs().getString("conference_id", null));

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        nm.notify(7, new Notification());
        nm.notify(8, new Notification());
        // The notification extra cancels only the notification with that id, so 8 stays posted.
        startMain(new Intent().putExtra("notification", 7));
        assertNull(shadowOf(nm).getNotification(7));
        assertNotNull(shadowOf(nm).getNotification(8));
    }

    @Test
    public void j20UncaughtExceptionReachesLastBreath() throws Exception {
        startMain(new Intent());
        // An exception thrown on a fresh thread after MainActivity has started goes to the
        // uncaught-exception handling, which the test expects to log under the MainActivity tag.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        t.start();
        t.join();
        boolean logged = false;
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("MainActivity")) {
            // One ERROR entry with the expected message and the thrown exception is enough; the |=
            // keeps the flag set once any entry matches.
            logged |= i.type == Log.ERROR && i.msg.equals("Mint") && i.throwable.getMessage().equals("boom");
        }
        assertTrue(logged);
    }
}
