/*
 * Tests each drawer section of MainActivity against data put straight into RevelDAO or served by
 * the mock server. open() starts a fresh MainActivity, taps a section's drawer entry and returns a
 * view from the shown section, keeping the activity in main so later checks can read what it
 * started. The other helpers build beacons and coupons and read list rows. The tests cover the
 * scan service and its toggle, the coupon lists, the location list and the rewards form.
 */
package za.co.bravobex.adhawk;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.reveldigital.adhawk.lib.Beacon;
import com.reveldigital.adhawk.lib.BeaconScanServiceLe;
import com.reveldigital.adhawk.lib.Media;
import com.reveldigital.adhawk.lib.RevelDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import za.co.bravobex.adhawk.activity.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SectionsTest extends AppTestBase {

    private MainActivity main;

    private static RevelDAO db() {
        return RevelDAO.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The looper is drained after the tap so the section's views exist before findViewById; the
     * cast to T is unchecked.
     */
    private <T extends View> T open(String section, int id) {
        main = startMain(new Intent());
        drawerText(main, section).performClick();
        shadowOf(getMainLooper()).idle();
        return (T) main.findViewById(id);
    }

    private static Beacon beacon(String id, String name) {
        Beacon b = new Beacon();
        b.setRevelId(id);
        b.setName(name);
        return b;
    }

    /**
     * Every coupon belongs to beacon p1 and takes its id from the inserted row; the one with id
     * "redeemed" is also marked redeemed.
     */
    private static void coupon(String id, String body, boolean starred) {
        Media m = new Media();
        m.setRevelId(id);
        m.setBeaconRevelId("p1");
        m.setTitle("Title " + id);
        m.setBody(body);
        m.setStarred(starred);
        m.setId((int) db().insertCoupon(m));
        if (id.equals("redeemed")) db().redeemCoupon(m.getId(), id);
    }

    private static String cardName(RecyclerView list, int i) {
        // A RecyclerView creates no rows until it is laid out, so it is measured and laid out at
        // 480x800 before row i is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(i).findViewById(R.id.beacon_name)).getText().toString();
    }

    /** The coupon list's titles, and the coupon a tap on the first one opens alone. */
    private String titlesThenTapFirst(ListView list) {
        StringBuilder titles = new StringBuilder();
        // Items are joined with ';' by their toString and the opened coupon's revel id is
        // appended, so a list holding only the starred coupon gives "Title starred;starred".
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.append(list.getAdapter().getItem(i)).append(';');
        shadowOf(list).performItemClick(0);
        Media opened = shadowOf(main).getNextStartedActivity().getParcelableExtra("single_media");
        return titles + opened.getRevelId();
    }

    @Test
    public void nearbyBeaconsFollowSightingsAndExpiry() {
        RecyclerView list = open("Nearby beacons", R.id.nearby_beacons_list);
        // With the scanner off, the discovery_off view is fully opaque.
        assertEquals(1, main.findViewById(R.id.discovery_off).getAlpha(), 0);
        Robolectric.buildService(BeaconScanServiceLe.class, new Intent()
                .putExtra("com.reveldigital.adhawk.lib.extra.BEACON", beacon("b1", "Corner Cafe"))).create().startCommand(0, 0);
        assertEquals("b1", db().getActiveBeacons().get(0).getRevelId());
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, list.getAlpha(), 0);
        assertEquals("Corner Cafe", cardName(list, 0));
        list.getChildAt(0).performClick();
        assertEquals("b1", shadowOf(main).getNextStartedActivity().getStringExtra("beacon_id"));

        // Ten seconds without a sighting plus one more refresh second expire the beacon; the list
        // fades to alpha 0 while discovery_on shows the scanner still running.
        shadowOf(getMainLooper()).idleFor(10, TimeUnit.SECONDS); // a scan interval without a sighting
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(db().getActiveBeacons().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, list.getAlpha(), 0);
        assertEquals(1, main.findViewById(R.id.discovery_on).getAlpha(), 0); // the scanner is on
    }

    @Test
    public void nearbyButtonTurnsScanServiceOnAndOff() {
        FloatingActionButton fab = open("Nearby beacons", R.id.floating_bluetooth_toggle);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // The first tap starts the scan service and paints the button in the primary color; the
        // second stops it and restores the inactive color.
        fab.performClick();
        assertEquals(BeaconScanServiceLe.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(main.getResources().getColor(R.color.colorPrimary), fab.getColorNormal());
        assertEquals(1, main.findViewById(R.id.discovery_on).getAlpha(), 0);
        fab.performClick();
        assertEquals(BeaconScanServiceLe.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(main.getResources().getColor(R.color.floatingBtToggleNotAcive), fab.getColorNormal());
    }

    @Test
    public void favoritesListStarredCoupons() {
        coupon("starred", "Half price", true);
        coupon("plain", "Free coffee", false);
        assertEquals("Title starred;starred", titlesThenTapFirst(open("Favorites", R.id.coupon_list)));
    }

    @Test
    public void dealsListUnredeemedCoupons() {
        // Only unredeemed coupons whose body carries a #coupon: tag count as deals, so note and
        // redeemed are left out.
        coupon("note", "No coupon tag here", false);
        coupon("redeemed", "#coupon:shop@example.com# 2 for 1", false);
        coupon("deal", "#coupon:shop@example.com# 10% off", false);
        assertEquals("Title deal;deal", titlesThenTapFirst(open("Deals", R.id.coupon_list)));
    }

    @Test
    public void locationsListKnownBeacons() {
        db().saveBeacon(beacon("b1", "Corner Cafe"));
        Beacon gone = beacon("b2", "Book Shop");
        db().saveBeacon(gone);
        // A beacon marked inactive still shows under Locations, after the active one in save
        // order.
        db().setBeaconActive(gone.getInternalId(), false);
        RecyclerView list = open("Locations", R.id.locations_list);
        assertEquals("Corner Cafe", cardName(list, 0));
        assertEquals("Book Shop", cardName(list, 1));
        list.getChildAt(1).performClick();
        assertEquals("b2", shadowOf(main).getNextStartedActivity().getStringExtra("beacon_id"));
    }

    @Test
    public void rewardsPostsCardDetailsAndShowsReply() throws Exception {
        serve("/livelife/fyi/balenq", "{\"points\":120}");
        TextView result = open("Rewards", R.id.rewards_result);
        main.findViewById(R.id.rewards_submit).performClick();
        // Submitting the empty form shows the card-number-required message.
        assertEquals(main.getString(R.string.rewards_card_number_required), result.getText().toString());
        ((TextView) main.findViewById(R.id.rewards_username)).setText("ann");
        ((TextView) main.findViewById(R.id.rewards_password)).setText("pw");
        ((TextView) main.findViewById(R.id.rewards_card_number)).setText("6001");
        ((TextView) main.findViewById(R.id.rewards_pin)).setText("1234");
        main.findViewById(R.id.rewards_submit).performClick();
        waitFor(() -> result.getText().toString().equals("{\"points\":120}"));
        assertEquals("POST", request("/livelife").getMethod());
        // Fields go out as a form-encoded POST in the order username, password, cardnumber,
        // pinnumber, and the reply body is shown verbatim.
        assertEquals("username=ann&password=pw&cardnumber=6001&pinnumber=1234", request("/livelife").getBody().readUtf8());
        // Exactly one request reaches /livelife, so the earlier empty submit sent nothing.
        assertEquals(1, requests.stream().filter(r -> r.getPath().startsWith("/livelife")).count());
    }
}
