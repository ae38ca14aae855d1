/*
 * Drives the beacon screen under Robolectric against rows written straight into the RevelDAO
 * database, then checks views, started intents and database values. The helpers build fixtures and
 * read results: coupon inserts a media row, and open launches the screen with the extras it reads.
 * page selects a pager page and idles the main looper before its views are read, and click or
 * share take the started intent off the activity's queue. Each test inserts its rows before
 * calling open.
 */
package za.co.bravobex.adhawk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.reveldigital.adhawk.lib.Beacon;
import com.reveldigital.adhawk.lib.Media;
import com.reveldigital.adhawk.lib.RevelDAO;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import za.co.bravobex.adhawk.activity.ViewBeaconActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ViewBeaconActivityTest extends AppTestBase {

    static RevelDAO dao() {
        return RevelDAO.getInstance(RuntimeEnvironment.getApplication());
    }

    static String media(String name) {
        // For id "41" this is the media_url_prefix string plus "/41"; plain coupons use it as
        // their image, and share falls back to it.
        return RuntimeEnvironment.getApplication().getString(R.string.media_url_prefix) + "/" + name;
    }

    static Media coupon(String beacon, String id, String title, String body, int type, String image) {
        Media m = new Media();
        m.setBeaconRevelId(beacon);
        m.setRevelId(id);
        m.setTitle(title);
        m.setBody(body);
        m.setType(type);
        m.setImage(image);
        m.setRegistrationKey("REG" + id);
        // The row id from insertCoupon is narrowed to int and kept on the object, where the viewer
        // tests compare it with the media_id extra; the registration key, REG plus the id, ends up
        // in their affidavit path.
        m.setId((int) dao().insertCoupon(m));
        return m;
    }

    static Media coupon(String beacon, String id, String title, String body) {
        return coupon(beacon, id, title, body, 0, media(id));
    }

    /** The beacon screen as a section, card or location opens it. */
    static ViewBeaconActivity open(String beacon, boolean filter, Location here) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewBeaconActivity.class)
                .putExtra("beacon_id", beacon).putExtra("beacon_name", "Shop").putExtra("location_filtering", filter);
        // Without this extra the screen has to find a location itself; the first test opens with
        // null and gets its directions origin from the LocationManager fixes.
        if (here != null) {
            i.putExtra("last_known_location", here);
        }
        return Robolectric.buildActivity(ViewBeaconActivity.class, i).setup().get();
    }

    static Location loc(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ViewPager page(Activity a, int i) {
        ViewPager p = a.findViewById(R.id.pager);
        // Selecting the page only queues work; idling the main looper runs it so the views read
        // next belong to page i.
        p.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    static String titles(Activity a) {
        String s = "";
        // The loop condition calls page(a, 0) on every pass, so each step goes back to the first
        // page before moving to page i; pages A, B and F give "ABF".
        for (int i = 0; i < page(a, 0).getAdapter().getCount(); i++) {
            page(a, i);
            s += text(a, R.id.media_title);
        }
        return s;
    }

    static Intent click(Activity a, int id, String action) {
        a.findViewById(id).performClick();
        return started(a, action);
    }

    static Intent started(Activity a, String action) {
        // Takes the next started intent off the queue, so successive calls see successive
        // launches; when nothing was started i is null and getAction throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(action, i.getAction());
        return i;
    }

    static String share(Activity a) throws Exception {
        a.findViewById(R.id.media_button_share).performClick();
        // The shared text arrives only after the shortener call, so the test polls for a queued
        // intent; the text is the short URL, or the image URL when shortening fails.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return started(a, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A browser, dialer and mail app on the device. */
    static void apps() throws Exception {
        // One activity with filters for http and https views, tel dials and message/rfc822 sends;
        // CATEGORY_DEFAULT is added because implicit intents given to startActivity only match
        // filters that carry it.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName c = new ComponentName("app", "app.A");
        pm.addActivityIfNotPresent(c);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        view.addDataScheme("https");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        for (IntentFilter f : new IntentFilter[]{view, dial, IntentFilter.create(Intent.ACTION_SEND, "message/rfc822")}) {
            f.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(c, f);
        }
    }

    static long disliked() {
        // simpleQueryForLong reads the first row, which is the one beacon these tests save.
        return dao().getReadableDatabase().compileStatement("SELECT disliked FROM beacons").simpleQueryForLong();
    }

    @Test
    public void beaconMediaPagesStarsSharesAndBeaconActions() throws Exception {
        Beacon b = new Beacon();
        b.setRevelId("b1");
        b.setPhone("0115551234");
        b.setEmail("info@shop.example.com");
        b.setWebsite("https://shop.example.com");
        b.setLocation(loc(-26.2, 28.04));
        dao().saveBeacon(b);
        // The #coupon:...# and #gps:...# tags are cut from the shown description, leaving a double
        // space and a trailing space.
        Media half = coupon("b1", "1", "Half", "Half price #coupon:shop@example.com# until Friday #gps:-26.2,28.04#");
        coupon("b1", "2", "Ask", "Ask us #email:x@y.z#");
        apps();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets the same fix, so the directions origin is -26.1,28.0 whichever
        // provider the screen reads.
        for (String p : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(p, loc(-26.1, 28.0));
        }
        ViewBeaconActivity a = open("b1", false, null);
        assertEquals(2, page(a, 0).getAdapter().getCount());
        assertEquals("Half", text(a, R.id.media_title));
        assertEquals("Half price  until Friday ", text(a, R.id.media_description));
        // A #coupon# tag shows the coupon indicator; the second page's #email# tag shows the
        // request indicator instead.
        assertEquals(View.VISIBLE, a.findViewById(R.id.coupon_indicator).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.request_indicator).getVisibility());

        ImageButton star = (ImageButton) a.findViewById(R.id.media_button_star);
        star.performClick();
        assertTrue(dao().getCouponByRevelId("1").isStarred());
        assertEquals(R.drawable.ic_grade_gold_48dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertFalse(dao().getCouponByRevelId("1").isStarred());
        assertEquals(R.drawable.ic_grade_white_48dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        serve("/urlshortener/v1/url", "{\"id\":\"http://goo.gl/s\"}");
        assertEquals("http://goo.gl/s", share(a));
        // The recorded shortener request carries the coupon image URL as longUrl.
        assertEquals(half.getImage(), new JSONObject(request("/urlshortener").getBody().readUtf8()).getString("longUrl"));

        page(a, 1);
        assertEquals("Ask", text(a, R.id.media_title));
        assertEquals(View.GONE, a.findViewById(R.id.coupon_indicator).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.request_indicator).getVisibility());

        PrintStream stdout = System.out;
        ByteArrayOutputStream notices = new ByteArrayOutputStream();
        // The mail client prints each message to standard output, so the dislike mail to the
        // beacon's address is found there; finally restores System.out even when the wait fails.
        System.setOut(new PrintStream(notices, true));
        try {
            a.findViewById(R.id.action_dislike).performClick();
            waitFor(() -> notices.toString().contains("To: info@shop.example.com\nSubject: Your Beacon Just Got Disliked"));
        } finally {
            System.setOut(stdout);
        }
        assertEquals(1, disliked());
        ArrayList<View> undo = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(undo, "Undo", View.FIND_VIEWS_WITH_TEXT);
        // The Undo view is found by its text and clears the disliked flag that the dislike click
        // set.
        undo.get(0).performClick();
        assertEquals(0, disliked());

        assertEquals("tel:0115551234", click(a, R.id.action_call, Intent.ACTION_DIAL).getDataString());
        // Directions go from the device fix (saddr) to the beacon's location (daddr); the email
        // action wraps its ACTION_SEND in a chooser.
        assertEquals("https://maps.google.com/maps?saddr=-26.1,28.0&daddr=-26.2,28.04",
                click(a, R.id.action_directions, Intent.ACTION_VIEW).getDataString());
        Intent mail = click(a, R.id.action_email, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@shop.example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("https://shop.example.com", click(a, R.id.action_website, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void gpsTagsFilterMediaFartherThanClosestPlus500m() {
        // All points share here's longitude, so latitude alone sets the distance. A at 200 m is
        // closest, so the cutoff is 700 m: B stays, while C and the 55 km D and E go. F has no
        // tag, and neither G's single value nor H's unclosed tag counts as a place, so all three
        // stay. Without filtering all eight show.
        Location here = loc(-25.7479, 28.2293);
        coupon("b3", "31", "A", "Near #gps:-25.7461,28.2293#"); // 200 m
        coupon("b3", "32", "B", "Close #gps:-25.7425,28.2293#"); // 600 m
        coupon("b3", "33", "C", "Further #gps:-25.7398,28.2293#"); // 900 m
        coupon("b3", "34", "D", "Sale: 10% off #gps:-26.2,28.04#"); // 55 km
        coupon("b3", "35", "E", "Deal #coupon:shop@example.com# #gps:-26.2,28.04#");
        coupon("b3", "36", "F", "No place");
        coupon("b3", "37", "G", "One value #gps:-26.2# only");
        coupon("b3", "38", "H", "Unclosed #gps:-26.2,28.04");
        assertEquals("ABFGH", titles(open("b3", true, here)));
        assertEquals("ABCDEFGH", titles(open("b3", false, here)));
    }

    @Test
    public void bareWebsiteGetsHttpAndShareFallsBackToLongUrl() throws Exception {
        Beacon b = new Beacon();
        b.setRevelId("b4");
        b.setWebsite("shop.example.com");
        dao().saveBeacon(b);
        Media m = coupon("b4", "41", "W", "Web");
        apps();
        ViewBeaconActivity a = open("b4", false, null);
        assertEquals("http://shop.example.com", click(a, R.id.action_website, Intent.ACTION_VIEW).getDataString());
        for (MockResponse r : new MockResponse[]{new MockResponse().setResponseCode(500),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)}) {
            // A 500 status and a connection dropped after the request are both shortener failures;
            // after each, share returns the image URL unshortened.
            replies.put("/urlshortener/v1/url", r);
            assertEquals(m.getImage(), share(a));
        }
    }
}
