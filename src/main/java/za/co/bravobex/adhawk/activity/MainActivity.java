/*
 * Runs the app's main screen: a navigation drawer with fixed sections, an account header and one
 * extra section per remote playlist, and it also reacts to NFC tags, deep links, notification taps
 * and location. init sets up the Mint session, the location client, image loading, push
 * registration and the beacon client, then builds the drawer. onResume applies any incoming link
 * or tag to the stored conference id and starts the playlist load through CustomPlaylistsTask,
 * which reports back to OnCompleted. OnCompleted rewrites each playlist's coupons in RevelDAO,
 * keeps starred ones starred and adds one drawer section per playlist. SharedPreferences hold the
 * shared state: the conference id, API key, user name, email and picture path are read there, and
 * the specials and news playlist ids are written there.
 */
package za.co.bravobex.adhawk.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonElement;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.reveldigital.adhawk.lib.Beacon;
import com.reveldigital.adhawk.lib.BeaconClient;
import com.reveldigital.adhawk.lib.RevelDAO;
import com.reveldigital.api.Media;
import com.reveldigital.api.Playlist;
import com.reveldigital.api.Source;
import com.splunk.mint.DataSaverResponse;
import com.splunk.mint.Mint;
import com.splunk.mint.MintCallback;
import com.splunk.mint.NetSenderResponse;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialAccount;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;
import it.neokree.materialnavigationdrawer.elements.listeners.MaterialAccountListener;
import it.neokree.materialnavigationdrawer.elements.listeners.MaterialSectionListener;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.fragment.BucoFragment;
import za.co.bravobex.adhawk.fragment.DealsFragment;
import za.co.bravobex.adhawk.fragment.ErrorDialogFragment;
import za.co.bravobex.adhawk.fragment.FavoritesFragment;
import za.co.bravobex.adhawk.fragment.LocationsFragment;
import za.co.bravobex.adhawk.fragment.NearbyBeaconsFragment;
import za.co.bravobex.adhawk.fragment.RewardsFragment;
import za.co.bravobex.adhawk.service.RegistrationIntentService;
import za.co.bravobex.adhawk.task.CustomPlaylistsTask;

/**
 * The drawer base class calls init to build the screen. This class also receives Mint callbacks,
 * the playlist task's result and the location client's connection events.
 */
public class MainActivity extends MaterialNavigationDrawer implements
        MintCallback,
        CustomPlaylistsTask.OnCompleted,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    //region variables
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Gates all the Log.d, Log.i and Log.w calls below. The Mint lastBreath log does not check it.
     */
    public static final Boolean LOG_ENABLED = false;
    private final Boolean STRICT_MODE = true;
    /**
     * When true, init disables Mint network monitoring and starts a Mint session with this
     * activity as its callback.
     */
    private final Boolean BUG_SENSE_ENABLED = true;
    private MaterialSection bucoHomeSection;
    private MaterialSection nearbyBeaconsSection;
    private MaterialSection favoritesSection;
    private MaterialSection locationsSection;
    private MaterialSection dealsSection;
    private MaterialSection rewardsSection;
    private MaterialSection settingsSection;
    /**
     * Holds the drawer sections made from playlists. It is null until loadCustomPlaylists creates
     * it, and it is reset to null when onResume re-arms the load for a new conference id.
     */
    private List<MaterialSection> customSections;
    private MaterialAccount user;
    private RevelDAO db;
    private BeaconClient beaconClient;
    private String username;
    private String email;
    private SharedPreferences prefs;
    /**
     * The single running playlist load. A new one is created only while this is null.
     */
    private CustomPlaylistsTask mPlaylistTask;
    /**
     * Icon used for new playlist sections. It starts as a drawn exclamation icon and is replaced
     * by the logo playlist's image once that loads.
     */
    private Bitmap bm;
    /**
     * Set from the "profile" launch extra. onResume opens SignInActivity once and then clears the
     * flag.
     */
    private Boolean visitProfile = false;

    /**
     * Built once in init, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;
    /**
     * Last known location taken when the client connects. It may stay null, and section clicks
     * attach it only when it is set.
     */
    private Location mLastLocation;

    /**
     * Registered in onResume and unregistered in onPause for the local "registration_complete"
     * broadcast.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Request code passed to the Play Services error dialog. onActivityResult swallows results
     * that carry it.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    //endregion

    @Override
    public void init(Bundle savedInstanceState) {
        //region instantiate test api
        rewardsRequest();
        //endregion

        // initialize Mint
        if (BUG_SENSE_ENABLED) {
            // Network monitoring is turned off before the session starts. The session's callbacks
            // come to this activity.
            Mint.disableNetworkMonitoring();

            //analytics
            Mint.setMintCallback(this);
            Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        }


        // The null check keeps an existing client when init runs again.
        if (client == null) {
            client =
                    new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                            .build();
        }



        //region notification id
        Bundle extras = getIntent().getExtras();
        // A launch with no extras skips both the notification cancel and the profile flag.
        if (extras != null) {
            // -999 is the default returned when the extra is absent, so any other id counts as a
            // tapped notification. For example, an extra of 5 cancels notification 5.
            if (extras.getInt("notification", -999) != -999) {
                if (LOG_ENABLED) {
                    Log.i(LOG_TAG, "received notification id= "
                            + extras.getInt("notification"));
                }

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(extras.getInt("notification"));
            }
            // getBoolean gives false when the "profile" extra is absent.
            visitProfile = extras.getBoolean("profile");
        }
        //endregion

        //region Universal Image Loader setup
        DisplayImageOptions displayOptions =
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .build();

        // Every image loaded without its own options is cached in memory.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(this)
                        .defaultDisplayImageOptions(displayOptions)
                        .build();

        // The loader must be initialised here, before OnCompleted calls loadImage on the shared
        // instance.
        ImageLoader.getInstance().init(config);
        //endregion

        //region preferences, registration and beacon client
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        db = RevelDAO.getInstance(this);

        // Rebuilt on every init. The same instance must be passed to both register in onResume and
        // unregister in onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                sharedPreferences.getBoolean("sent_token_to_server", false);
            }
        };

        // The registration service is started only when Play Services reports success. Otherwise
        // initPlayServices may have shown its error dialog instead.
        if(initPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }




        //region create client
        try {
            // The scan interval comes from settings and falls back to 10000 when unset.
            beaconClient = new BeaconClient.Builder(this)
                    .scanInterval(prefs.getInt("beacon_scan_interval_settings", 10000))
                    .apiKey("YOUR_API_KEY")
                    .userProfile(true)
                    .build();
            // If the builder throws, beaconClient stays null and nothing else in init depends on
            // it.
            beaconClient.connect();
        } catch (BeaconClient.MalformedRevelBeaconException e) {
            // A malformed beacon setup is only logged, and only when logging is enabled.
            if (LOG_ENABLED) {
                Log.w(LOG_TAG, e);
            }
        }
        //endregion

        // If this is the first time the user has run the app, show the introduction
        if (prefs.getBoolean("first_time", true)) {

            // Set first_time to false
            SharedPreferences.Editor editor = prefs.edit();
            // The flag is cleared first, so the intro is shown on the first run only.
            editor.putBoolean("first_time", false);
            editor.apply();

            // Launch intro
            Intent intro = new Intent(MainActivity.this, IntroActivity.class);
            // finish() does not return from init, so the drawer below is still built while the
            // intro starts.
            startActivity(intro);

            // Finish this activity
            finish();
        }
        //endregion

        //region navigation drawer customizations
        disableLearningPattern();
        allowArrowAnimation();
        //endregion

        //region account customizations
        username = getResources().getString(R.string.nav_drawer_header_title_placeholder);
        // An empty stored name keeps the resource title. Otherwise the stored name is used.
        if (!prefs.getString("username", "").equals("")) {
            username = prefs.getString("username", "");
        }
        handleSubtitle();
        // Path of the chosen profile picture. An empty string means none was chosen, and the icon
        // resource is used instead.
        String uri = prefs.getString("profilepic", "");
        if (!uri.equals("")) {
            Bitmap yourSelectedImage = BitmapFactory.decodeFile(uri);
            user =
                    new MaterialAccount(this.getResources(),
                            username, email, yourSelectedImage,
                            R.drawable.abstract_background);
        } else {
            user =
                    new MaterialAccount(this.getResources(),
                            username, email, R.drawable.ic_profile,
                            R.drawable.abstract_background);
        }
        // At this point user exists, but handleSubtitle ran before it was created, so the subtitle
        // is first applied when the drawer opens.
        this.addAccount(user);

        // Tapping the account header opens ProfileActivity. Switching accounts does nothing.
        this.setAccountListener(new MaterialAccountListener() {
            @Override
            public void onAccountOpening(MaterialAccount materialAccount) {
                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                MainActivity.this.startActivity(intent);
            }

            @Override
            public void onChangeAccount(MaterialAccount materialAccount) {

            }
        });
        //endregion

        //region navigation sections and icons

        //region buco home
        bucoHomeSection = this.newSection(
                getResources().getString(R.string.nav_drawer_section_buco),
                new IconicsDrawable(this, FontAwesome.Icon.faw_home)
                        .color(getResources().getColor(R.color.navigationDrawerIconColor))
                        .sizePx((int) getResources()
                                .getDimension(R.dimen.navigationDrawerSectionIconSize)),
                new BucoFragment());
        // Sections appear in the drawer in the order they are added here; playlist sections from
        // OnCompleted follow them.
        this.addSection(bucoHomeSection);
        //endregion

        //region nearby beacons
        nearbyBeaconsSection = this.newSection(
                getResources().getString(R.string.nav_drawer_section_beacons),
                new IconicsDrawable(this, FontAwesome.Icon.faw_bell)
                        .color(getResources().getColor(R.color.navigationDrawerIconColor))
                        .sizePx((int) getResources()
                                .getDimension(R.dimen.navigationDrawerSectionIconSize)),
                new NearbyBeaconsFragment());
        this.addSection(nearbyBeaconsSection);
        //endregion

        //region favorites
        favoritesSection = this.newSection(
                getResources().getString(R.string.nav_drawer_section_favorites),
                new IconicsDrawable(this, FontAwesome.Icon.faw_star)
                        .color(getResources().getColor(R.color.navigationDrawerIconColor))
                        .sizePx((int) getResources()
                                .getDimension(R.dimen.navigationDrawerSectionIconSize)),
                new FavoritesFragment());
        this.addSection(favoritesSection);
        //endregion

        //region locations
        locationsSection = this.newSection(
                getResources().getString(R.string.nav_drawer_section_locations),
                new IconicsDrawable(this, FontAwesome.Icon.faw_map_marker)
                        .color(getResources().getColor(R.color.navigationDrawerIconColor))
                        .sizePx((int) getResources()
                                .getDimension(R.dimen.navigationDrawerSectionIconSize)),
                new LocationsFragment());
        this.addSection(locationsSection);
        //endregion

        //region deals
        dealsSection = this.newSection(
                getResources().getString(R.string.nav_drawer_section_deals),
                new IconicsDrawable(this, FontAwesome.Icon.faw_gift)
                        .color(getResources().getColor(R.color.navigationDrawerIconColor))
                        .sizePx((int) getResources()
                                .getDimension(R.dimen.navigationDrawerSectionIconSize)),
                new DealsFragment());
        this.addSection(dealsSection);
        //endregion

        //region rewards
        rewardsSection = this.newSection(
                getResources().getString(R.string.nav_drawer_section_rewards),
                new IconicsDrawable(this, FontAwesome.Icon.faw_tag)
                        .color(getResources().getColor(R.color.navigationDrawerIconColor))
                        .sizePx((int) getResources()
                                .getDimension(R.dimen.navigationDrawerSectionIconSize)),
                new RewardsFragment());
        this.addSection(rewardsSection);
        //endregion


        //region settings
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        // Unlike the fragment sections, this one is built from an intent, so choosing it starts
        // SettingsActivity.
        settingsSection = this.newSection(
                getResources().getString(R.string.nav_drawer_section_settings),
                new IconicsDrawable(this, FontAwesome.Icon.faw_gear)
                        .color(getResources().getColor(R.color.navigationDrawerIconColor))
                        .sizePx((int) getResources()
                                .getDimension( R.dimen.navigationDrawerSectionIconSize)),
                settingsIntent);
        // Placed as a bottom section, apart from the list above it.
        this.addBottomSection(settingsSection);
        //endregion

        //endregion

        this.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // Each opening re-reads the database counts, the stored name, the email and the
            // picture, so edits made in other screens show up without rebuilding the drawer. The
            // two badges count active beacons and starred coupons.
            @Override
            public void onDrawerOpened(View drawerView) {
                //region update notification counters
                nearbyBeaconsSection.setNotifications(db.getActiveBeacons().size());
                favoritesSection.setNotifications(db.getStarredCoupons().size());
                //endregion

                //region account title update
                if (!prefs.getString("username", "").equals("")) {
                    // Clearing the stored name brings the resource title back.
                    username = prefs.getString("username", "");
                } else {
                    username =
                            getResources().getString(R.string.nav_drawer_header_title_placeholder);
                }
                // The name is set on user here, and the header is redrawn by the
                // notifyAccountDataChanged call at the end of this method.
                user.setTitle(username);
                //endregion

                handleSubtitle();

                //region account photo update
                String uri = prefs.getString("profilepic", "");
                // The photo is left unchanged when no path is stored.
                if (!uri.equals("")) {
                    File png = new File(uri);
                    // The photo is also left unchanged when the file at the stored path no longer
                    // exists, so a deleted picture keeps the last image shown.
                    if (png.exists()) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        Bitmap yourSelectedImage =
                                BitmapFactory.decodeFile(png.getAbsolutePath(), bmOptions);
                        user.setPhoto(yourSelectedImage);
                    }
                }
                //endregion

                notifyAccountDataChanged();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        //region playlists
        if (!"YOUR_API_KEY".equals("")) {
            loadCustomPlaylists();
        }
        //endregion
    }

    @Override
    public void onResume() {
        // prefs is normally set in init. The null check keeps the reads below working if it is
        // not.
        super.onResume();

        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // The id is read before any link or tag below can change it. The comparison near the end
        // of this method uses it to decide whether the playlist load must restart.
        String conferenceId = prefs.getString("conference_id", "BUCO");

        // Paired with the unregister in onPause, so the receiver listens only while the activity
        // is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registration_complete"));

        //region Nfc
        if (getIntent().getDataString() != null) {
            if (!getIntent().getDataString().equals("")) {
                String[] tmp = getIntent().getDataString().split("//");

                // Data with no "//" gives a one-element array and leaves the stored id unchanged.
                if (tmp.length > 1) {
                    if (tmp[1] != null) {
                        SharedPreferences.Editor e = prefs.edit();
                        e.putString("conference_id", tmp[1]);
                        e.apply();
                    }
                }
            }
        }
        //endregion

        //region FB Analytics

        AppEventsLogger.activateApp(this);

        //endregion

        //region  NFC Intent data

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
            // For this action getNdefMessages returns either the intent's messages or one message
            // holding one empty record. Only the first record of the first message is read.
            NdefMessage ndefMessage = getNdefMessages(getIntent())[0];
            NdefRecord record = ndefMessage.getRecords()[0];
            byte[] bytes = record.getPayload();
            // The whole payload, decoded with the platform default charset, is the text searched
            // below.
            String text = new String(bytes);

            // Regex for MAC address
            String MACADDR_PATTERN = "([0-9A-F]{2}[:-]){5}([0-9A-F]{2})";
            // Matches six pairs of uppercase hex digits joined by ":" or "-", such as
            // "AA:BB:CC:DD:EE:FF". Lowercase hex digits do not match.
            Pattern pattern = Pattern.compile(MACADDR_PATTERN);
            Matcher matcher = pattern.matcher(text);

            RevelDAO dao = RevelDAO.getInstance(this);

            // A tag holding an address is looked up as a known beacon and only reported in a
            // toast. Any other payload is stored as the conference id instead.
            if (matcher.find()) {
                // group(0) is the whole first match, so only the first address in the text is
                // used.
                Beacon tmp = dao.getBeaconByMacAddress(matcher.group(0));
                if (tmp != null) {
                    Toast.makeText(getApplicationContext(), tmp.getName() + " detected!", Toast.LENGTH_LONG).show();
                    if (LOG_ENABLED)
                        Log.d("NFCReceiver", "Name: " + tmp.getName() + " MAC: " + tmp.getMacAddress() + " READABLE: " + tmp.getReadableAddress());
                } else {
                    Toast.makeText(getApplicationContext(), "Unknown Beacon!", Toast.LENGTH_LONG).show();
                }
            } else {
                // The full payload text becomes the conference id, with no trimming.
                SharedPreferences.Editor e = prefs.edit();
                e.putString("conference_id", text);
                e.apply();
            }
        }

        // Replacing the intent stops later onResume calls from handling the same link, tag or
        // notification again, because the blank intent has no data and no action.
        setIntent(new Intent());

        // The flag is cleared after the first launch, so SignInActivity opens once per profile
        // request.
        if(visitProfile) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
            visitProfile = false;
        }

        //endregion

        // A deep link or tag that changed the conference id replaces the load that init started
        // with the old one.
        if (mPlaylistTask != null && !conferenceId.equals(prefs.getString("conference_id", "BUCO"))) {
            // Cancelling and clearing both the task and customSections lets loadCustomPlaylists
            // start a fresh load for the new id right below.
            mPlaylistTask.cancel(true);
            mPlaylistTask = null;
            customSections = null;
        }

        // A load starts only when both the API key and the conference id are non-empty.
        // loadCustomPlaylists itself does nothing while customSections is still set.
        if (!prefs.getString("api_key", "YOUR_API_KEY").equals("") &&
                !prefs.getString("conference_id", "BUCO").equals("")) {
            loadCustomPlaylists();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here matches the register in onResume, so the same receiver is never
        // registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Results for the Play Services error dialog are consumed here and nothing is done with them.
     * Every other request code goes to the base class.
     */
    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        // Choose what to do based on the request code
        switch (requestCode) {

            // If the request code matches the code sent with the Play Services error dialog
            case CONNECTION_FAILURE_RESOLUTION_REQUEST:
                break;
            default:super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void netSenderResponse(NetSenderResponse netSenderResponse) {

    }

    @Override
    public void dataSaverResponse(DataSaverResponse dataSaverResponse) {

    }

    @Override
    public void lastBreath(Exception e) {
        // Mint's lastBreath callback always logs the exception, whatever LOG_ENABLED is set to.
        Log.e(LOG_TAG, "Mint", e);
    }

    @Override
    public void OnCompleted(List<Playlist> playlists) {
        // Stays null when no playlist is named "logo". In that case playlist sections keep the
        // default icon.
        Media logo = null;
        for (Playlist p : playlists) {
            // The match ignores case, as the section skip below does, and a later "logo" playlist
            // replaces an earlier one. get(0) needs the playlist to have at least one source.
            if (p.getName().equalsIgnoreCase("logo")) {
                logo = p.getSources().get(0).getMedia();
            }
        }

        // The default icon is drawn as a bitmap at the drawer icon size, so it can be used where a
        // section expects a Bitmap.
        bm = new IconicsDrawable(this, FontAwesome.Icon.faw_exclamation_circle)
                .color(getResources().getColor(R.color.navigationDrawerIconColor))
                .sizePx((int) getResources()
                        .getDimension(R.dimen.navigationDrawerSectionIconSize))
                .toBitmap();
        // The logo is fetched through the shared ImageLoader set up in init. A failed or cancelled
        // load leaves the default icon in place.
        if (logo != null) {

            ImageLoader.getInstance().loadImage(logo.getFileUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Setting bm covers sections created after the image arrives. The loop covers
                    // sections already in customSections, so either order ends with the logo on
                    // every playlist section.
                    bm = bitmap;
                    for (MaterialSection m : customSections) {
                        m.setIcon(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }


        // Names that already have a section. Only one section is added per playlist name.
        List<String> names = new ArrayList<>();
        // A single editor is shared by the whole loop. Each match applies its writes, and a later
        // Specials or News playlist overwrites an earlier one.
        SharedPreferences.Editor editor = prefs.edit();
        for (final Playlist p : playlists) {

            // This skip ignores case, like the logo match above.
            if (p.getName().toLowerCase().equals("logo")) {
                continue;
            }

            // Name prefixes are case-sensitive here, unlike the "logo" checks.
            if (p.getName().startsWith("Specials")) {
                editor.putString("specials_playlist_id", p.getId());
                editor.putString("specials_playlist_name", p.getName());
                editor.apply();
            } else if (p.getName().startsWith("News")) {
                editor.putString("news_playlist_id", p.getId());
                editor.putString("news_playlist_name", p.getName());
                editor.apply();
            }

            // The starred coupons are gathered by remote id before this playlist's rows are
            // removed. Without that, starred rows belonging to this playlist would be gone before
            // they could be restored.
            HashMap<String, com.reveldigital.adhawk.lib.Media> starred = new HashMap<>();
            for (com.reveldigital.adhawk.lib.Media m : db.getStarredCoupons()) {
                starred.put(m.getRevelId(), m);
            }

            // Every coupon stored for this playlist id is deleted, then rebuilt from the current
            // sources. Sources dropped on the server therefore disappear locally.
            db.removeAllCouponsByBeacon(p.getId());
            // A section is created inside this loop, so a playlist with no sources gets no drawer
            // section.
            for (Source source : p.getSources()) {
                com.reveldigital.adhawk.lib.Media media = new com.reveldigital.adhawk.lib.Media();
                media.setRevelId(source.getId());
                media.setBeaconRevelId(p.getId());
                Media m = source.getMedia();
                if (m != null) {
                    media.setTitle(m.getName());
                    media.setBody(m.getTags());
                }
                // The type codes set below are 0 for Image, 1 for Video, 2 for YouTube and 3 for
                // WebPage. Any other source type is stored with no image, no thumbnail and no type
                // set.
                if (source.getType().equals("Video")) {
                    // appendPath encodes the value as one path segment. A video with value "abc"
                    // gets the media prefix plus "abc" and the video suffix, and its thumbnail
                    // gets the thumbnail prefix plus "abc" and the image suffix.
                    media.setImage(Uri.parse(getString(R.string.media_url_prefix)).buildUpon().appendPath(source.getValue() + getString(R.string.video_url_suffix)).build().toString());
                    media.setThumbUrl(Uri.parse(getString(R.string.thumbnail_url_prefix)).buildUpon().appendPath(source.getValue() + getString(R.string.image_url_suffix)).build().toString());
                    media.setType(1);
                } else if (source.getType().equals("Image")) {
                    // Images keep their value as the path segment without a suffix. Only the
                    // thumbnail adds the image suffix.
                    media.setImage(Uri.parse(getString(R.string.media_url_prefix)).buildUpon().appendPath(source.getValue()).build().toString());
                    media.setThumbUrl(Uri.parse(getString(R.string.thumbnail_url_prefix)).buildUpon().appendPath(source.getValue() + getString(R.string.image_url_suffix)).build().toString());
                    media.setType(0);
                } else if (source.getType().equals("YouTube")) {
                    // For YouTube the value is used directly as the image, and it also forms the
                    // thumbnail path.
                    media.setImage(source.getValue());
                    media.setThumbUrl("http://img.youtube.com/vi/" + source.getValue() + "/0.jpg");
                    media.setType(2);
                } else if (source.getType().equals("WebPage")) {
                    // A fresh digest is made for each web page source, because digest() resets it
                    // after use.
                    MessageDigest md5;
                    try {
                        md5 = MessageDigest.getInstance("MD5");
                    } catch (NoSuchAlgorithmException e) {
                        // If MD5 is unavailable, this source is skipped entirely: no coupon is
                        // inserted and it does not count toward the playlist's section.
                        continue;
                    }
                    // The token is the MD5 of the secret, the page URL and "75x75", concatenated
                    // in that order, written as 32 hex digits with leading zeros kept.
                    md5.update(("YOUR_LINKPEEK_SECRET" + source.getValue() + "75x75").getBytes());
                    // Signum 1 makes the digest a non-negative number, so the hex format below has
                    // no minus sign.
                    BigInteger data = new BigInteger(1, md5.digest());

                    // The page URL itself is stored as the image, and the thumbnail request
                    // carries the URL-encoded page and the token.
                    media.setImage(source.getValue());
                    media.setThumbUrl("http://linkpeek.com/api/v1?uri=" + Uri.encode(source.getValue()) + "&apikey=YOUR_LINKPEEK_API_KEY&token=" + String.format("%032x", data) + "&size=75x75");
                    media.setType(3);
                }
                // A source that was not starred is inserted as a new row.
                if (!starred.containsKey(media.getRevelId())) {
                    db.insertCoupon(media);
                } else {
                    // A starred source is re-inserted as starred under the new row id that
                    // insertCoupon returns, and starCoupon is called with that id. This keeps the
                    // star across refreshes even though the old row is deleted.
                    db.deleteCoupon(starred.get(media.getRevelId()).getId());
                    media.setStarred(true);
                    media.setId((int) db.insertCoupon(media));
                    db.starCoupon(media.getId());
                }

                // The check sits inside the source loop, so the section is added once, when the
                // playlist's first kept source is processed.
                if (!names.contains(p.getName())) {
                    names.add(p.getName());
                    // The section uses whatever bm holds at this moment, either the default icon
                    // or the logo if it has already loaded.
                    MaterialSection cs = this.newSection(p.getName(), bm, new MaterialSectionListener() {
                        @Override
                        public void onClick(MaterialSection materialSection) {
                            Intent intent = new Intent(MainActivity.this, ViewBeaconActivity.class);
                            // p is final, so each section's click opens the beacon view for its
                            // own playlist id and name.
                            intent.putExtra("beacon_id", p.getId());
                            intent.putExtra("beacon_name", p.getName());
                            // The location comes from the last onConnected call and is omitted
                            // when unknown.
                            if (mLastLocation != null) {
                                intent.putExtra("last_known_location", mLastLocation);
                            }
                            // The specials playlist, as stored above, is filtered by location.
                            if (p.getName().startsWith("Specials")) {
                                intent.putExtra("location_filtering", true);
                            } else {
                                intent.putExtra("location_filtering", false);
                            }
                            MainActivity.this.startActivity(intent);
                        }
                    });
                    // Sections are also tracked in customSections, so a logo that loads later can
                    // update their icons.
                    this.addSection(cs);
                    customSections.add(cs);
                }
            }
        }
    }

    /**
     * Returns true only when Play Services is available. For a resolvable error it shows the
     * platform error dialog, wrapped in ErrorDialogFragment, and still returns false.
     */
    private boolean initPlayServices() {
        // Create a GoogleApiAvailability instance
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        // Find out if services are available
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {

            if(LOG_ENABLED) Log.d("Google Play Services", "Google Play services is available.");
            return true;

        } else if (googleAPI.isUserResolvableError(result)) {

            Dialog errorDialog = googleAPI.getErrorDialog(this, result, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            if (errorDialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(errorDialog);
                errorFragment.show(getSupportFragmentManager(), "Google Play Services");
            }
        }
        // Unresolvable errors, and resolvable ones whose dialog is null, also end up here with no
        // dialog shown.
        return false;
    }

    /**
     * Returns null and finishes the activity for any action other than tag or NDEF discovery.
     * Otherwise it returns at least one message array.
     */
    NdefMessage[] getNdefMessages(Intent intent) {
        // Parse the intent
        NdefMessage[] msgs = null;
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // The extra's parcelables are cast one by one into NdefMessage, in their original
            // order.
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {
                // Unknown tag type
                byte[] empty = new byte[0];
                // A tag with no NDEF messages is given a single record with unknown type and empty
                // type, id and payload. Callers can then still index the first record, whose
                // payload is empty.
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
                        empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[]{record});
                msgs = new NdefMessage[]{msg};
            }
        } else {
            if (LOG_ENABLED) Log.d(LOG_TAG, "Unknown intent.");
            finish();
        }
        return msgs;
    }

    /**
     * One-shot, until onResume re-arms it for a new conference id: creating customSections marks
     * the load as started. The task runs only if prefs is set and no task exists yet.
     */
    private void loadCustomPlaylists() {
        // Only the first call after customSections is cleared does any work, whatever happens to
        // the task check below it.
        if (customSections == null) {
            customSections = new ArrayList<>();
            if (mPlaylistTask == null && prefs != null) {
                mPlaylistTask = new CustomPlaylistsTask(prefs.getString("api_key", "YOUR_API_KEY"), this);
                // The conference id is passed as the task argument and read at call time, so a
                // link or tag handled earlier in onResume is already applied.
                mPlaylistTask.execute(prefs.getString("conference_id", "BUCO"));
            }
        }
    }

    /**
     * When user is null, as at the first call from init, no subtitle is set, but
     * notifyAccountDataChanged still runs. An empty stored email shows "Your Email".
     */
    private void handleSubtitle() {
        if (!prefs.getString("email", "").equals("") && user != null) {
            user.setSubTitle(prefs.getString("email", ""));
        } else if (user != null) {
            user.setSubTitle("Your Email");
        }
        notifyAccountDataChanged();
    }

    //region test api

    private void rewardsRequest() {
    }


    /**
     * Retrofit interface describing a form-encoded POST with username, password, card number and
     * PIN fields. The JSON response is delivered to the callback.
     */
    public interface RewardsApi {
        @FormUrlEncoded
        @POST("/livelife/fyi/balenq")
        void getRewardsPoints(
                @Field("username") String username,
                @Field("password") String password,
                @Field("cardnumber") String cardNumber,
                @Field("pinnumber") String pinNumber,
                Callback<JsonElement> callback);
    }
    //endregion

    //region location stuffz

    @Override
    public void onConnected(Bundle dataBundle) {
        // getLastLocation may return null when no fix is known. Section clicks check for that
        // before attaching it.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(client);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() {
        // init has already built the client, and connecting here leads to onConnected setting the
        // last location.
        client.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnecting in onStop pairs with the connect in onStart, so the client is only
        // connected while the activity is visible.
        client.disconnect();
        super.onStop();
    }

    //endregion

}
