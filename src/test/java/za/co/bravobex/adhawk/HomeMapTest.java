/*
 * Robolectric tests of the home screen's map fragment. Each test launches MainActivity through
 * AppTestBase, runs pending main-looper work, and takes the GoogleMap and the first support
 * fragment as the BucoFragment. They check store and place search and the clear button against
 * camera targets, the marker dialog's call and directions buttons, and the home buttons that open
 * another app or its store page and two playlists. Place lookups go to the Geo shadow, so they
 * need no network.
 */
package za.co.bravobex.adhawk;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import za.co.bravobex.adhawk.activity.MainActivity;
import za.co.bravobex.adhawk.activity.ViewBeaconActivity;
import za.co.bravobex.adhawk.fragment.BucoFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puts Geo in place of Geocoder's implementation for every test in this class.
 */
@Config(shadows = HomeMapTest.Geo.class)
public class HomeMapTest extends AppTestBase {

    /** Geocoder.getFromLocationName(String,int) ends here on SDK 35: any South African place but Atlantis is near STORE 11. */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected void getFromLocationName(String name, int max, double a, double b, double c, double d,
                                           Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            // Only names ending in ", South Africa" get a result; any other name, or one starting
            // with Atlantis, gets an empty list.
            if (name.endsWith(", South Africa") && !name.startsWith("Atlantis")) {
                Address place = new Address(Locale.US);
                place.setLatitude(-23.30);
                place.setLongitude(30.71);
                found.add(place);
            }
            // The listener is called before the shadowed method returns, so the lookup has
            // finished by the time the caller continues.
            listener.onGeocode(found);
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private GoogleMap map;

    /**
     * The controller is kept so that a test can pause and resume the activity later.
     */
    private BucoFragment home() {
        controller = launchMain(new Intent());
        main = controller.get();
        // Runs posted main-thread work so that the map, its markers and the fragment exist before
        // they are read.
        shadowOf(getMainLooper()).idle();
        map = ((MapView) main.findViewById(R.id.home_map)).getMap();
        // Relies on the home fragment being the first fragment the activity added.
        return (BucoFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    private void assertCamera(double lat, double lng) {
        LatLng target = map.getCameraPosition().target;
        // A tolerance of 1e-6 degrees lets small floating-point rounding in the camera target
        // pass.
        assertEquals(lat, target.latitude, 1e-6);
        assertEquals(lng, target.longitude, 1e-6);
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Stamped with the current clock time.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void mapSearchesStoresThenPlacesAndClears() {
        home();
        // The map should hold 47 store markers once the home screen is up.
        assertEquals(47, map.getMarkers().size());
        TextView search = (TextView) main.findViewById(R.id.bucostoresearch);
        search.setText("store 05"); // a store name: no geocoding
        assertCamera(-25.858024, 28.143451);
        search.setText("Giyani");
        // The expected target is not the point Geo returns (-23.30, 30.71), so the camera is
        // expected on a nearby store rather than on the geocoded point itself.
        assertCamera(-23.311110, 30.694700);
        search.setText("Atlantis"); // nothing geocoded: the camera stays
        assertCamera(-23.311110, 30.694700);
        main.findViewById(R.id.btn_buco_search_clear).performClick();
        assertEquals("", search.getText().toString());
        // a cleared search hands the camera back to the user's next fix, taken only while in front
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        controller.pause();
        // This fix arrives while the activity is paused, so the camera must stay on the last
        // search result.
        shadowOf(lm).simulateLocation(fix(-30.0, 25.0));
        shadowOf(getMainLooper()).idle();
        assertCamera(-23.311110, 30.694700);
        controller.resume();
        shadowOf(lm).simulateLocation(fix(-26.2, 28.0));
        shadowOf(getMainLooper()).idle();
        // After resume, the next fix moves the camera to its own coordinates.
        assertCamera(-26.2, 28.0);
    }

    @Test
    public void infoWindowDialogDialsAndGivesDirections() {
        BucoFragment home = home();
        Marker store = null;
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals("STORE 36")) store = m;
        }
        // Calls the fragment's info-window handler directly instead of tapping the marker.
        home.onInfoWindowClick(store);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("STORE 36", shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The intent only opens the dialer with the store's number as a tel: URI; no call is
        // placed.
        assertEquals("tel:(000) 555-0036", dial.getDataString());

        dialog.findViewById(R.id.btn_directions).performClick();
        // With no last known location, the directions button only shows a toast.
        assertEquals(main.getString(R.string.current_location_unavailable), ShadowToast.getTextOfLatestToast());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-33.3, 26.5));
        dialog.findViewById(R.id.btn_directions).performClick();
        // A location is now known, but no activity resolves the maps URL, so another toast appears
        // and nothing starts.
        assertEquals(main.getString(R.string.no_mapping_app_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // saddr is the GPS fix set above, and daddr is the position of STORE 36.
        String url = "https://maps.google.com/maps?saddr=-33.3,26.5&daddr=-33.311206,26.529854";
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps";
        maps.activityInfo.name = "maps.Main";
        // Registers a handler for exactly this view intent, so the third click resolves and starts
        // it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), maps);
        dialog.findViewById(R.id.btn_directions).performClick();
        assertEquals(url, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void buttonsOpenLoadSheddingNewsAndSpecials() throws Exception {
        // The playlist ids and names are written before home() launches the activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("news_playlist_id", "n1").putString("news_playlist_name", "News BUCO")
                .putString("specials_playlist_id", "s1").putString("specials_playlist_name", "Specials BUCO").commit();
        home();
        main.findViewById(R.id.loadshedding).performClick();
        // While the app is not installed, the button opens its store page through a market: URI.
        assertEquals("market://details?id=com.news24.loadshedding", shadowOf(main).getNextStartedActivity().getDataString());
        ComponentName app = new ComponentName("com.news24.loadshedding", "com.news24.loadshedding.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        // Gives the package a launcher activity, which the next click should start directly.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, launcher);
        main.findViewById(R.id.loadshedding).performClick(); // installed: the app itself
        assertEquals(app, shadowOf(main).getNextStartedActivity().getComponent());
        main.findViewById(R.id.news_events).performClick();
        // News opens without location filtering; specials open with it.
        assertPlaylist(shadowOf(main).getNextStartedActivity(), "n1", "News BUCO", false);
        main.findViewById(R.id.specials).performClick();
        assertPlaylist(shadowOf(main).getNextStartedActivity(), "s1", "Specials BUCO", true);
    }

    private static void assertPlaylist(Intent i, String id, String name, boolean filtered) {
        assertEquals(ViewBeaconActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getStringExtra("beacon_id"));
        assertEquals(name, i.getStringExtra("beacon_name"));
        // The default is the opposite of the expected value, so a missing extra fails the check in
        // both cases.
        assertEquals(filtered, i.getBooleanExtra("location_filtering", !filtered));
    }
}
