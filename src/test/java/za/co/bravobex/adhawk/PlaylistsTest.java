/*
 * Tests how playlists served at the mocked /api/playlists endpoint turn into drawer sections,
 * stored coupons and preference entries, and how CustomPlaylistsTask filters them by group. pl()
 * and src() build the playlist JSON that servePlaylists() serves, and MainActivityTest reuses
 * them. mainWith() starts MainActivity and waits until a named section exists, so the fetch has
 * been processed before any assertion runs. click() taps a section and returns the Intent it
 * started.
 */
package za.co.bravobex.adhawk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.reveldigital.adhawk.lib.Media;
import com.reveldigital.adhawk.lib.RevelDAO;
import com.reveldigital.api.Playlist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import za.co.bravobex.adhawk.activity.MainActivity;
import za.co.bravobex.adhawk.activity.ViewBeaconActivity;
import za.co.bravobex.adhawk.service.RegistrationIntentService;
import za.co.bravobex.adhawk.task.CustomPlaylistsTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistsTest extends AppTestBase {

    /**
     * Values are pasted in unescaped, so they must not contain quotes or backslashes; pl("7",
     * "Events", "BUCO") with no sources gives
     * {"id":"7","name":"Events","groupName":"BUCO","sources":[]}.
     */
    static String pl(String id, String name, String group, String... sources) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"groupName\":\"" + group
                + "\",\"sources\":[" + String.join(",", sources) + "]}";
    }

    /**
     * The value doubles as the media fileUrl, and the media name and tags are "N" and "T" plus the
     * id, so src("1", ...) yields a coupon titled N1 with body T1.
     */
    static String src(String id, String type, String value) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"value\":\"" + value
                + "\",\"media\":{\"name\":\"N" + id + "\",\"tags\":\"T" + id + "\",\"fileUrl\":\"" + value + "\"}}";
    }

    static void servePlaylists(String... playlists) {
        serve("/api/playlists", "[" + String.join(",", playlists) + "]");
    }

    /** MainActivity once its playlists have become sections (the one named shown). */
    static MainActivity mainWith(String section) throws Exception {
        MainActivity main = startMain(new Intent());
        waitFor(() -> drawerText(main, section) != null);
        return main;
    }

    static Intent click(MainActivity main, String section) {
        drawerText(main, section).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void j3PlaylistsBecomeSectionsAndCoupons() throws Exception {
        // Group names match regardless of case, so "buco" is kept beside "BUCO" while "OTHER" is
        // dropped.
        servePlaylists(pl("101", "Specials", "BUCO", src("1", "Image", "i1")),
                pl("102", "News", "buco", src("2", "Video", "v2")),
                pl("103", "Events", "BUCO", src("3", "YouTube", "y3")),
                pl("104", "Elsewhere", "OTHER", src("4", "Image", "i4")));
        MainActivity main = mainWith("Events");
        assertEquals("YOUR_API_KEY", request("/api/playlists").getHeader("ApiKey"));
        assertNull(drawerText(main, "Elsewhere"));
        RevelDAO db = RevelDAO.getInstance(main);
        // Each source becomes a coupon filed under its playlist id, with the media name as title
        // and the tags as body.
        Media m = db.getCouponsByBeaconRevelId("101").get(0);
        assertEquals("N1", m.getTitle());
        assertEquals("T1", m.getBody());
        assertEquals(1, db.getCouponsByBeaconRevelId("103").size());
        assertNull(db.getCouponByRevelId("4"));
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(main);
        // Playlists named Specials and News have their id and name saved under fixed preference
        // keys.
        assertEquals("101", p.getString("specials_playlist_id", null));
        assertEquals("Specials", p.getString("specials_playlist_name", null));
        assertEquals("102", p.getString("news_playlist_id", null));
        assertEquals("News", p.getString("news_playlist_name", null));
        Intent i = click(main, "Events");
        assertEquals(ViewBeaconActivity.class.getName(), i.getComponent().getClassName());
        // A section opens ViewBeaconActivity with the playlist id and name passed as beacon_id and
        // beacon_name.
        assertEquals("103", i.getStringExtra("beacon_id"));
        assertEquals("Events", i.getStringExtra("beacon_name"));
    }

    @Test
    public void j18RegistrationServiceAndLastLocation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(-26.2);
        loc.setLongitude(28.04);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The enabled GPS provider has a known last position, which a section tap later forwards.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        servePlaylists(pl("7", "Events", "BUCO", src("s", "Image", "i")));
        MainActivity main = mainWith("Events");

        Intent reg = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), reg.getComponent().getClassName());
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("registration_complete"));
        // Running the service by hand must end in a registration_complete local broadcast and a
        // stored, non-empty gcm_instance_id.
        Robolectric.buildService(RegistrationIntentService.class, reg).create().startCommand(0, 0);
        waitFor(() -> !got.isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("gcm_instance_id", "").isEmpty());

        Location sent = click(main, "Events").getParcelableExtra("last_known_location");
        assertEquals(-26.2, sent.getLatitude(), 1e-9);
        assertEquals(28.04, sent.getLongitude(), 1e-9);
    }

    @Test
    public void taskKeepsRequestedGroupOnlyAndEmptyOnServerError() throws Exception {
        servePlaylists(pl("1", "a", "buco"), pl("2", "b", "BUCO"), pl("3", "c", "OTHER"));
        List<List<Playlist>> got = new ArrayList<>();
        // The argument "Buco" matches both "buco" and "BUCO", and results keep the server's order.
        new CustomPlaylistsTask("k", got::add).execute("Buco");
        waitFor(() -> !got.isEmpty());
        assertEquals(2, got.get(0).size());
        assertEquals("1", got.get(0).get(0).getId());
        assertEquals("2", got.get(0).get(1).getId());
        assertEquals("k", request("/api/playlists").getHeader("ApiKey"));

        // The same reply is reused with status 500; the task still calls back, with an empty list
        // rather than never.
        replies.put("/api/playlists", replies.get("/api/playlists").setResponseCode(500));
        got.clear();
        new CustomPlaylistsTask("k", got::add).execute("BUCO");
        waitFor(() -> !got.isEmpty());
        assertTrue(got.get(0).isEmpty());
    }

    @Test
    public void refetchKeepsStarsAndMakesOneSectionPerName() throws Exception {
        // Two playlists share the name Dup, with two sources and one source, and Empty has no
        // sources.
        servePlaylists(pl("1", "Dup", "BUCO", src("s1", "Image", "i1"), src("s2", "Image", "i2")),
                pl("2", "Dup", "BUCO", src("s3", "Image", "i3")), pl("3", "Empty", "BUCO"));
        MainActivity main = mainWith("Dup");
        RevelDAO db = RevelDAO.getInstance(main);
        db.starCoupon(db.getCouponByRevelId("s1").getId());

        MainActivity again = mainWith("Dup");
        // Three sources over two fetches still give three coupons, and s1 stays the only starred
        // one, so the refetch adds no duplicates and keeps stars.
        assertEquals(3, db.getCoupons().size());
        assertEquals(1, db.getStarredCoupons().size());
        assertEquals("s1", db.getStarredCoupons().get(0).getRevelId());
        // A playlist without sources gets no section.
        assertNull(drawerText(again, "Empty"));
        ArrayList<View> dup = new ArrayList<>();
        drawer(again).getChildAt(1).findViewsWithText(dup, "Dup", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, dup.size());
        // The single Dup section opens the first playlist with that name.
        assertEquals("1", click(again, "Dup").getStringExtra("beacon_id"));
    }

    static void check(RevelDAO db, String id, int type, String image, String thumb) {
        Media m = db.getCouponByRevelId(id);
        assertEquals(type, m.getType());
        assertEquals(image, m.getImage());
        assertEquals(thumb, m.getThumbUrl());
    }

    @Test
    public void mediaUrlsByTypeWithFullThumbnailToken() throws Exception {
        String web = null;
        StringBuilder hex = new StringBuilder("1");
        // Tries u0, u1 and onward until the MD5 hex of the secret, URL and size starts with '0',
        // so the expected token carries a leading zero that a digest printed without zero padding
        // would lose; "%02x" keeps two digits per byte.
        for (int n = 0; hex.charAt(0) != '0'; n++) {
            web = "u" + n;
            hex.setLength(0);
            for (byte b : MessageDigest.getInstance("MD5").digest(("YOUR_LINKPEEK_SECRET" + web + "75x75").getBytes())) {
                hex.append(String.format("%02x", b));
            }
        }
        servePlaylists(pl("9", "Mix", "BUCO", src("v", "Video", "v1"), src("i", "Image", "i1"),
                src("y", "YouTube", "y1"), src("w", "WebPage", web), src("o", "Other", "o1")));
        MainActivity main = mainWith("Mix");
        RevelDAO db = RevelDAO.getInstance(main);
        String m = main.getString(R.string.media_url_prefix), t = main.getString(R.string.thumbnail_url_prefix);
        // Type codes as stored: Image 0, Video 1, YouTube 2, WebPage 3; video adds .mp4 to its
        // media URL, images keep the bare value, and both take a .png thumbnail under the
        // thumbnail prefix.
        check(db, "v", 1, m + "/v1.mp4", t + "/v1.png");
        check(db, "i", 0, m + "/i1", t + "/i1.png");
        // A YouTube source keeps its video id as the image and takes its thumbnail from the public
        // YouTube image address.
        check(db, "y", 2, "y1", "http://img.youtube.com/vi/y1/0.jpg");
        check(db, "w", 3, web, "http://linkpeek.com/api/v1?uri=" + web
                + "&apikey=YOUR_LINKPEEK_API_KEY&token=" + hex + "&size=75x75");
        // An unrecognised source type gets neither image nor thumbnail.
        assertNull(db.getCouponByRevelId("o").getImage());
        assertNull(db.getCouponByRevelId("o").getThumbUrl());
    }

    @Test
    public void logoIsIconSourceAndOnlySpecialsFilterByLocation() throws Exception {
        String logo = RuntimeEnvironment.getApplication().getString(R.string.rewards_api_url) + "/logo.png";
        servePlaylists(pl("1", "Logo", "BUCO", src("l", "Image", logo)),
                pl("2", "Special Events", "BUCO", src("a", "Image", "a")),
                pl("3", "Specials Today", "BUCO", src("b", "Image", "b")));
        MainActivity main = mainWith("Specials Today");
        // The logo image is requested from the mock server, and the Logo playlist gets no section.
        assertNotNull(request("/logo.png"));
        assertNull(drawerText(main, "Logo"));
        // Of the two similar names, only "Specials Today" turns location filtering on.
        assertFalse(click(main, "Special Events").getBooleanExtra("location_filtering", true));
        assertTrue(click(main, "Specials Today").getBooleanExtra("location_filtering", false));
    }
}
