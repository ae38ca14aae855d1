/*
 * Shows the media items attached to one beacon as swipeable pages, with title, cleaned body text,
 * star and share buttons, coupon or request markers, and a floating menu to dislike, call, get
 * directions to, email or open the website of the beacon. onCreate reads the beacon id, name,
 * filtering flag, last known location and an optional single media from the launching intent.
 * Without a single media it loads the beacon's coupons, and when filtering is on it may drop items
 * tagged with #gps coordinates lying more than 500 m beyond the nearest one. onResume rebuilds the
 * pager and restores the last selected page. itemSelected refreshes the detail views and rebinds
 * the share and star buttons for the current item.
 */
package za.co.bravobex.adhawk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.model.LatLng;
import com.jensdriller.libs.undobar.UndoBar;
import com.reveldigital.adhawk.lib.Beacon;
import com.reveldigital.adhawk.lib.Media;
import com.reveldigital.adhawk.lib.RevelDAO;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.adapter.MediaAdapter;
import za.co.bravobex.adhawk.task.HtmlParserTask;
import za.co.bravobex.adhawk.task.YouTubeInfoTask;
import za.co.bravobex.adhawk.utils.SesEmail;
import za.co.bravobex.adhawk.utils.ZoomOutPageTransformer;

public class ViewBeaconActivity extends ActionBarActivity {

    /**
     * Logger tag.
     */
    private final static String LOG_TAG = ViewBeaconActivity.class
            .getSimpleName();
    /**
     * Index of the page last shown by itemSelected, or -1 before any page has been shown. Being
     * static, it outlives this instance and is shared by every instance in the process, so
     * onResume clamps it to the current page count before reusing it.
     */
    private static int LAST_PAGE_INDEX = -1;
    /**
     * Extra distance in meters beyond the nearest #gps-tagged item that a tagged item may lie and
     * still survive location filtering in onCreate.
     */
    private final int ACCURACY_TRESHOLD = 500;
    private ImageButton shareBtn;
    private ImageButton starBtn;
    private TextView titleField;
    private TextView bodyField;
    private ImageView couponIndicator;
    private ImageView requestIndicator;
    private RevelDAO db;
    private ProgressDialog progress;
    private ViewPager mPager;
    private String beaconName;
    private String beaconId;
    private LinearLayout container;
    private LinearLayout placeholder;
    private FloatingActionButton actionDislike;
    private FloatingActionButton actionCall;
    private FloatingActionButton actionDirections;
    private FloatingActionButton actionEmail;
    private FloatingActionButton actionWebsite;
    private SesEmail emailSender;
    /**
     * Items backing the pager; itemSelected indexes into it by page position, so it must stay in
     * the same order as the list given to the adapter.
     */
    private List<Media> medias;
    /**
     * Position passed in by the launching intent under last_known_location; null when absent or
     * not a Location, in which case no item gets a distance.
     */
    private Location mLastLocation;
    /**
     * The beacon's stored email, used as the recipient of owner notices; null when the beacon is
     * not found.
     */
    private String emailAddressToSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_beacon);
        Bundle extras = getIntent().getExtras();
        emailSender = new SesEmail(getApplicationContext());
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        db = RevelDAO.getInstance(this);
        // Everything below depends on the extras; with none the activity finishes at once.
        if (extras != null) {
            beaconId = extras.getString("beacon_id");
            beaconName = extras.getString("beacon_name");
            // When true, items tagged with #gps that lie far from the user are dropped below;
            // getBoolean yields false when the key is absent.
            boolean locFiltering = extras.getBoolean("location_filtering");

            try {
                // A value of the wrong type under this key is ignored, leaving mLastLocation null
                // so distance filtering has nothing to measure against.
                mLastLocation = (Location) extras.get("last_known_location");
            } catch (ClassCastException e) {

            }
            Media single_media = extras.getParcelable("single_media");


            bar.setTitle(beaconName);
            MediaAdapter adapter = new MediaAdapter(getSupportFragmentManager());


            // A single media passed in is shown alone, with no database lookup and no filtering.
            if (single_media != null) {
                medias = new ArrayList<>();
                medias.add(single_media);
                adapter.setUpSingle(single_media);
            } else {
                // Builds distances in step with medias: each item gets its distance in whole
                // meters from mLastLocation, or -1 when it has no #gps tag, its tag does not
                // parse, or no location is known; closest keeps the smallest measured distance.
                medias = db.getCouponsByBeaconRevelId(beaconId);

                LatLng location;
                ArrayList<Integer> distances = new ArrayList<>();
                // MAX_VALUE marks that nothing has been measured yet; if it stays so, the cutoff
                // below is never passed and no item is removed.
                int closest = Integer.MAX_VALUE;
                for (Media m : medias) {
                    // The tag is matched case-insensitively, so #GPS counts too; items with no
                    // body are treated like untagged ones.
                    if (m != null && m.getBody() != null && m.getBody().toLowerCase().contains("#gps")) {
                        String input = m.getBody();
                        int from = input.indexOf(":", input.toLowerCase().indexOf("#gps"));
                        int to = input.indexOf("#", from);
                        // The coordinates follow the ':' of the #gps tag and end at the next '#'.
                        // Example: "Sale: 10% off #gps:-26.2,28.04# today" gives ["-26.2",
                        // "28.04"]. A tag with no closing '#' or one value gives no location.
                        try {
                            String latlang[] = input.substring(from + 1, to).split(",");
                            location = new LatLng(Double.valueOf(latlang[0]), Double.valueOf(latlang[1]));
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {

                            if (MainActivity.LOG_ENABLED) {
                                Log.w(LOG_TAG, e);
                            }
                            location = null;
                        }
                        if (location != null && mLastLocation != null) {
                            float[] distance = new float[3];
                            // distanceBetween writes the distance in meters into distance[0]; the
                            // other slots hold bearings and are unused here.
                            Location.distanceBetween(location.latitude, location.longitude, mLastLocation.getLatitude(), mLastLocation.getLongitude(), distance);
                            if (distance[0] > -1) {
                                // Casting truncates, so 120.7 m counts as 120.
                                int meters = (int) distance[0];
                                distances.add(meters);

                                if (meters < closest)
                                    closest = meters;
                            }
                        } else {
                            // Untagged or unmeasured items get -1 so each entry in distances keeps
                            // the same index as its item in medias.
                            distances.add(-1);
                        }
                    } else {
                        distances.add(-1);
                    }
                }

                // If sizes dont match -- leave the medias as is
                if (medias.size() == distances.size() && locFiltering) {
                    // An index is dropped when its distance exceeds closest plus the threshold;
                    // the long cast keeps closest + 500 from overflowing while closest is still
                    // MAX_VALUE. Example: distances [120, -1, 900, 560] give a cutoff of 620, so
                    // only index 2 goes, and -1 entries are always kept.
                    ArrayList<Integer> indeces = new ArrayList<Integer>();
                    for (int i = 0; i < distances.size(); i++) {
                        if (distances.get(i) > ((long) closest + ACCURACY_TRESHOLD))
                            indeces.add(i);
                    }
                    // Removing from the highest index down keeps the remaining indices valid; the
                    // loop variable is an int, so remove(int) deletes by position rather than by
                    // value.
                    Collections.sort(indeces, Collections.reverseOrder());
                    for (int index : indeces) {
                        medias.remove(index);
                    }
                }
                adapter.setUp(medias);
            }
                mPager = (ViewPager) findViewById(R.id.pager);

            // Left padding of 5dp, with clipToPadding turned off, lets page content draw into that
            // padding instead of being clipped at it.
            mPager.setPadding(convertDpToPixel(5, getApplicationContext()), 0, 0, 0);
            mPager.setClipToPadding(false);

            // A negative margin of 40dp places pages closer than their width, so neighbouring
            // pages overlap the edges of the current one.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                mPager.setPageMargin(-pageMargin);

            mPager.setPageTransformer(true, new ZoomOutPageTransformer());

            mPager.setAdapter(adapter);
            // Every swipe goes through itemSelected, which updates the detail area and
            // LAST_PAGE_INDEX.
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    itemSelected(position);
                }
            });

            // Shown by the share button while the link is being shortened, and dismissed by either
            // network callback.
            progress = new ProgressDialog(this);
            progress.setTitle("Loading");
            progress.setMessage("Creating message...");
            // tmpBeacon is null when the id is unknown; every action button then does nothing,
            // except dislike, which still shows its undo bar.
            final Beacon tmpBeacon = db.getBeaconByRevelId(beaconId);
            // Owner notices (dislike, email) go to the beacon's own address.
            emailAddressToSend = tmpBeacon != null ? tmpBeacon.getEmail() : null;


            titleField = (TextView) findViewById(R.id.media_title);
            bodyField = (TextView) findViewById(R.id.media_description);
            couponIndicator = (ImageView) findViewById(R.id.coupon_indicator);
            requestIndicator = (ImageView) findViewById(R.id.request_indicator);
            shareBtn = (ImageButton) findViewById(R.id.media_button_share);
            starBtn = (ImageButton) findViewById(R.id.media_button_star);
            container = (LinearLayout) findViewById(R.id.container);
            placeholder = (LinearLayout) findViewById(R.id.placeholder);
            actionDislike = (FloatingActionButton) findViewById(R.id.action_dislike);
            actionCall = (FloatingActionButton) findViewById(R.id.action_call);
            actionDirections = (FloatingActionButton) findViewById(R.id.action_directions);
            actionEmail = (FloatingActionButton) findViewById(R.id.action_email);
            actionWebsite = (FloatingActionButton) findViewById(R.id.action_website);
            final LinearLayout bkg = (LinearLayout) findViewById(R.id.action_menu_solid);
            final FloatingActionsMenu menu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
            // While the menu is open, the backdrop behind it is dimmed and made clickable, so taps
            // outside the buttons land on it instead of the views below; collapsing makes it
            // transparent and non-clickable again.
            menu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    bkg.setAlpha(0.9f);
                    bkg.setClickable(true);
                }

                @Override
                public void onMenuCollapsed() {
                    bkg.setAlpha(0.0f);
                    bkg.setClickable(false);
                }
            });


            // Pressing the body fades the menu out and releasing fades it back in; returning true
            // consumes every touch on the body, so the text view gets no default touch handling.
            bodyField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            Animation a = AnimationUtils.loadAnimation(ViewBeaconActivity.this, R.anim.fade_out);

                            menu.startAnimation(a);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            Animation a = AnimationUtils.loadAnimation(ViewBeaconActivity.this, R.anim.fade_in);

                            menu.startAnimation(a);
                            break;
                        }
                    }
                    return true;
                }
            });
            actionDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dislike is stored at once; the undo bar only reverses it through
                    // likeBeacon, and onHide leaves it in place.
                    if (tmpBeacon != null) {
                        db.dislikeBeacon(tmpBeacon.getInternalId());
                        if (emailAddressToSend != null) {
                            emailSender.sendEmail(emailAddressToSend, "Your Beacon Just Got Disliked", "Beacon '" + tmpBeacon.getName() + "' just got disliked.");
                        }
                    }

                    UndoBar.Listener undoListener = new UndoBar.Listener() {
                        @Override
                        public void onHide() {

                        }

                        @Override
                        public void onUndo(Parcelable parcelable) {
                            if (tmpBeacon != null) {
                                db.likeBeacon(tmpBeacon.getInternalId());
                            }
                        }
                    };

                    new UndoBar.Builder(ViewBeaconActivity.this)
                            .setMessage(getResources().getString(R.string.message_dislike_undo))
                            .setListener(undoListener)
                            .setStyle(UndoBar.Style.LOLLIPOP)
                            .setAlignParentBottom(true)
                            .show();
                }
            });

            actionCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tmpBeacon != null) {
                        // Only a number that Patterns.PHONE accepts is used; ACTION_DIAL opens the
                        // dialer with the number filled in and does not place the call.
                        if (tmpBeacon.getPhone() != null && Patterns.PHONE.matcher(tmpBeacon.getPhone()).matches()) {
                            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                            phoneIntent.setData(Uri.parse("tel:" + tmpBeacon.getPhone()));
                            // resolveActivity returns null when no app handles the intent, so
                            // checking first avoids starting an activity that does not exist; the
                            // other actions use the same check.
                            if (phoneIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(phoneIntent);
                            } else {
                                Toast.makeText(ViewBeaconActivity.this, getString(R.string.no_phone_app_available), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ViewBeaconActivity.this, getString(R.string.no_phone_number_for_location), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            actionDirections.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tmpBeacon != null) {
                        if (tmpBeacon.getLocation() != null) {
                            LocationManager locationManager = (LocationManager)
                                    getSystemService(Context.LOCATION_SERVICE);
                            Criteria criteria = new Criteria();
                            // Asks for the best enabled provider with no criteria set and takes
                            // its last fix, which is null when none is cached; this position is
                            // read fresh here rather than taken from mLastLocation.
                            String provider = locationManager.getBestProvider(criteria, true);
                            Location location = locationManager.getLastKnownLocation(provider);
                            if (location == null) {
                                Toast.makeText(ViewBeaconActivity.this, getString(R.string.current_location_unavailable), Toast.LENGTH_SHORT).show();
                            } else {
                                // The maps link carries the current position as saddr and the
                                // beacon's position as daddr, each written as latitude,longitude,
                                // so a handler can route from one to the other.
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("https://maps.google.com/maps?" + "saddr=" + location.getLatitude() + "," + location.getLongitude() +
                                                "&daddr=" + tmpBeacon.getLocation().getLatitude() + "," + tmpBeacon.getLocation().getLongitude()));
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ViewBeaconActivity.this, getString(R.string.no_mapping_app_available), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(ViewBeaconActivity.this, getString(R.string.no_beacon_address), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            actionEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tmpBeacon != null) {
                        // The send intent is addressed to the beacon's own email, and the
                        // message/rfc822 type offers it to mail-capable apps in the chooser.
                        if (tmpBeacon.getEmail() != null && Patterns.EMAIL_ADDRESS.matcher(tmpBeacon.getEmail()).matches()) {
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{tmpBeacon.getEmail()});
                            emailIntent.setType("message/rfc822");
                            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                                    // The owner notice is sent as soon as the chooser opens,
                                    // whether or not the user goes on to send a mail.
                                    if (emailAddressToSend != null) {
                                        emailSender.sendEmail(emailAddressToSend, "Your Beacon Just Got An Email", "Beacon '" + tmpBeacon.getName() + "' just got an email.");
                                    }
                                } else {
                                    startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                                    if (emailAddressToSend != null) {
                                        emailSender.sendEmail(emailAddressToSend, "Your Beacon Just Got An Email", "Beacon '" + tmpBeacon.getName() + "' just got an email.");
                                    }
                                }
                            } else {
                                Toast.makeText(ViewBeaconActivity.this, getString(R.string.no_email_app_available), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ViewBeaconActivity.this, getString(R.string.no_email_for_location), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            actionWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tmpBeacon != null) {
                        if (tmpBeacon.getWebsite() != null && Patterns.WEB_URL.matcher(tmpBeacon.getWebsite()).matches()) {
                            if (!tmpBeacon.getWebsite().startsWith("http://") && !tmpBeacon.getWebsite().startsWith("https://"))
                            {
                                tmpBeacon.setWebsite("http://" + tmpBeacon.getWebsite());
                            }
                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                            webIntent.setData(Uri.parse(tmpBeacon.getWebsite()));
                            if (webIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(webIntent);
                            } else {
                                Toast.makeText(ViewBeaconActivity.this, getString(R.string.no_browser_is_available), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ViewBeaconActivity.this, getString(R.string.no_website_for_location), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // With no items, the detail area is hidden behind the placeholder; otherwise the first
            // item fills it before any swipe.
            if (medias.isEmpty()) {
                container.setAlpha(0.0f);
                placeholder.setAlpha(1.0f);
            } else {
                itemSelected(0);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen.
        Bundle extras = getIntent().getExtras();
        Parcelable single_media = extras.getParcelable("single_media");
        // Only the multi-item view is rebuilt here; a single media keeps the adapter set in
        // onCreate.
        if (single_media == null) {
            MediaAdapter adapter = new MediaAdapter(getSupportFragmentManager());

            if (medias == null || medias.isEmpty()) {
                container.setAlpha(0.0f);
                placeholder.setAlpha(1.0f);
                couponIndicator.clearAnimation();
                couponIndicator.setVisibility(View.GONE);
                requestIndicator.clearAnimation();
                requestIndicator.setVisibility(View.GONE);
            } else {
                // A fresh adapter over the same list is set on each resume, which puts the pager
                // back on its first page, so the saved page is restored below.
                adapter.setUp(medias);
                mPager.setAdapter(adapter);
                // Both markers are cleared first, and itemSelected then shows the one the current
                // item needs.
                couponIndicator.clearAnimation();
                couponIndicator.setVisibility(View.GONE);
                requestIndicator.clearAnimation();
                requestIndicator.setVisibility(View.GONE);
                // LAST_PAGE_INDEX is clamped to the pages that exist. Example: with 3 pages, 1 is
                // restored as is, 4 becomes page 2, and -1 falls to page 0.
                if (LAST_PAGE_INDEX > -1 && LAST_PAGE_INDEX < mPager.getAdapter().getCount()) {
                    mPager.setCurrentItem(LAST_PAGE_INDEX);
                    itemSelected(LAST_PAGE_INDEX);
                } else if (LAST_PAGE_INDEX >= mPager.getAdapter().getCount()) {
                    mPager.setCurrentItem(mPager.getAdapter().getCount() - 1);
                    itemSelected(mPager.getAdapter().getCount() - 1);
                } else {
                    mPager.setCurrentItem(0);
                    itemSelected(0);
                }
            }
        }
    }

    /**
     * Refreshes the title, body, star icon and coupon or request marker for the item at position,
     * and rebinds share and star to that item; positions outside medias are ignored and are not
     * recorded.
     */
    private void itemSelected(int position) {
        if (position < 0 || position >= medias.size()) {
            return;
        }
        LAST_PAGE_INDEX = position;
        final Media tmpMedia = medias.get(position);
        if (tmpMedia != null) {
            titleField.setText(tmpMedia.getTitle());
            String input = tmpMedia.getBody();
            if (input != null) {
                // Remove each #key:value# tag, and the first line break, from the body
                String regex = "#[^#\\s:]+:[^#\\s]+#";
                String whitespace = "\\r?\\n";
                // Example: a body of "Deal", a line break, then "#gps:-26.2,28.04# today" loses
                // the tag and then its line break, giving "Deal today".
                String output = input.replaceAll(regex, "").replaceFirst(whitespace, "");
                bodyField.setText(output);
            } else {
                bodyField.setText(tmpMedia.getBody());
            }
            // Type 3 and type 2 items pass their image value and the title view to HtmlParserTask
            // and YouTubeInfoTask respectively; other types start no task.
            if (tmpMedia.getType() == 3) {
                HtmlParserTask task = new HtmlParserTask(titleField);
                task.execute(tmpMedia.getImage());
            } else if (tmpMedia.getType() == 2) {
                YouTubeInfoTask task = new YouTubeInfoTask(titleField);
                task.execute(tmpMedia.getImage());
            }
            if (tmpMedia.isStarred()) {
                starBtn.setImageResource(R.drawable.ic_grade_gold_48dp);
            } else {
                starBtn.setImageResource(R.drawable.ic_grade_white_48dp);
            }

            // A coupon shows the shaking coupon marker only until its id appears among the
            // redeemed coupons. The coupon marker takes precedence over the request marker, and an
            // item that is neither hides both markers.
            List<String> redeemed = db.getRedeemedCoupons();
            if (tmpMedia.isCoupon() && !(redeemed.contains(tmpMedia.getRevelId()))) {
                requestIndicator.clearAnimation();
                requestIndicator.setVisibility(View.GONE);
                couponIndicator.setVisibility(View.VISIBLE);
                Animation a = AnimationUtils.loadAnimation(ViewBeaconActivity.this, R.anim.shaking);
                couponIndicator.startAnimation(a);
            } else if (tmpMedia.isRequest()) {
                couponIndicator.clearAnimation();
                couponIndicator.setVisibility(View.GONE);
                requestIndicator.setVisibility(View.VISIBLE);
                Animation a = AnimationUtils.loadAnimation(ViewBeaconActivity.this, R.anim.shaking);
                requestIndicator.startAnimation(a);
            } else {
                couponIndicator.clearAnimation();
                couponIndicator.setVisibility(View.GONE);
                requestIndicator.clearAnimation();
                requestIndicator.setVisibility(View.GONE);
            }
            // A new listener is set on each selection, so the share button always acts on the
            // media of the current page.
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (progress != null) {
                        progress.show();
                    }

                    final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, tmpMedia.getTitle());
                    // The unshortened link is the default share text; it stays when shortening
                    // fails or the reply cannot be parsed.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, tmpMedia.getImage());


                    JSONObject json = new JSONObject();
                    try {
                        json.put("longUrl", tmpMedia.getImage());
                    } catch (JSONException e) {
                        if (MainActivity.LOG_ENABLED) {
                            Log.w(LOG_TAG, e);
                        }
                    }

                    OkHttpClient client = new OkHttpClient();
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody body = RequestBody.create(JSON, json.toString());

                    // Posts {"longUrl": link} to the shortener address taken from resources;
                    // enqueue runs the call off the main thread, and either callback starts the
                    // share sheet and dismisses the progress dialog.
                    Request req = new Request.Builder().url(getString(R.string.url_shortener_url)).post(body).build();
                    client.newCall(req).enqueue(new com.squareup.okhttp.Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            startActivity(sharingIntent);
                            progress.dismiss();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            try {
                                JSONObject obj = new JSONObject(response.body().string());
                                // On a reply, its "id" field replaces the share text; a body that
                                // is not JSON or has no id throws JSONException, and the long link
                                // is kept.
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, obj.getString("id"));
                            } catch (JSONException e) {
                                if (MainActivity.LOG_ENABLED) {
                                    Log.w(LOG_TAG, e);
                                }
                            }
                            startActivity(sharingIntent);
                            progress.dismiss();
                        }
                    });
                }
            });
            starBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    db = RevelDAO.getInstance(getApplicationContext());
                    // An id of 0 means the media has no row yet, so it is inserted first and takes
                    // the returned row id, which the star and unstar calls need.
                    if (tmpMedia.getId() == 0) {
                        tmpMedia.setId((int) db.insertCoupon(tmpMedia));
                    }
                    // Toggles the flag on the in-memory media, the icon and the stored row
                    // together, so all three stay in step.
                    if (tmpMedia.isStarred()) {
                        starBtn.setImageResource(R.drawable.ic_grade_white_48dp);
                        tmpMedia.setStarred(false);
                        db.unstarCoupon(tmpMedia.getId());
                    } else {
                        starBtn.setImageResource(R.drawable.ic_grade_gold_48dp);
                        tmpMedia.setStarred(true);
                        db.starCoupon(tmpMedia.getId());
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts as the back button, returning to whatever screen came before.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi, so 5dp at 480 dpi gives 15px; the cast truncates, so 5dp at
        // 240 dpi gives 7 rather than 7.5.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }
}
