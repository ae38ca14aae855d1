/*
 * Keeps a list of nearby beacons in step with the beacon scan service and lets the user switch
 * that service on and off. onCreateView wires up the list and a floating toggle button. onResume
 * registers two broadcast receivers and refreshes from the active beacons stored in RevelDAO;
 * onPause unregisters them, so the receivers only run while the fragment is resumed. Both
 * receivers wait one second after a beacon is found or expires, then read the active beacons again
 * and either show them in the list or fall back to one of two placeholder panels. The blueToggle
 * flag is shared by the button, the receivers and the refresh methods, and it decides which
 * placeholder appears when no beacon is active.
 */
package za.co.bravobex.adhawk.fragment;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.reveldigital.adhawk.lib.Beacon;
import com.reveldigital.adhawk.lib.BeaconClient;
import com.reveldigital.adhawk.lib.BeaconScanServiceLe;
import com.reveldigital.adhawk.lib.RevelDAO;

import java.util.ArrayList;
import java.util.List;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.adapter.NearbyBeaconAdapter;
import za.co.bravobex.adhawk.utils.DividerItemDecoration;

public class NearbyBeaconsFragment extends Fragment {

    private static final String LOG_TAG = NearbyBeaconsFragment.class.getSimpleName();

    private View rootView;
    private RecyclerView cardView;
    private List<Beacon> closeLocations;
    private NearbyBeaconAdapter nearbyBeaconAdapter;
    /**
     * The list and the two placeholder panels are shown or hidden only by setting their alpha to 0
     * or 1. Each refresh leaves exactly one of the three visible.
     */
    private LinearLayout discovery_off;
    private LinearLayout discovery_on;
    private BeaconExpiredReceiver beaconExpiredReceiver;
    private BeaconFoundReceiver beaconFoundReceiver;
    private FloatingActionButton fabBtToggle;
    /**
     * True while the scan service is taken to be on. It is first set from the Bluetooth adapter
     * state, then from the running service in onResume, and then from SERVICE_ACTIVE_CHANGE
     * broadcasts.
     */
    private boolean blueToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nearby_beacons, container, false);
        closeLocations = new ArrayList<>();
        closeLocations.add(0, new Beacon());
        if (rootView != null) {
            discovery_off = (LinearLayout) rootView.findViewById(R.id.discovery_off);
            discovery_on = (LinearLayout) rootView.findViewById(R.id.discovery_on);
            cardView = (RecyclerView) rootView.findViewById(R.id.nearby_beacons_list);
            cardView.setLayoutManager(new LinearLayoutManager(getActivity()));
            cardView.setItemAnimator(new DefaultItemAnimator());
            cardView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            fabBtToggle = (FloatingActionButton) rootView.findViewById(R.id.floating_bluetooth_toggle);
            // This first value only reflects whether Bluetooth is present and enabled, not whether
            // the scan service runs; onResume replaces it with the actual service state.
            if (isBluetoothAvailable()) {
                blueToggle = true;
            } else {
                blueToggle = false;
            }
            fabBtToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button flips the service to the opposite of the flag and updates the
                    // button straight away, without waiting for the SERVICE_ACTIVE_CHANGE
                    // broadcast.
                    if (blueToggle) {
                        BeaconClient.forceBeaconScanServiceOff(getActivity());
                        switchBtToggleOff();
                    } else {
                        BeaconClient.forceBeaconScanServiceOn(getActivity());
                        switchBtToggleOn();
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each receiver is created once and reused across resumes, so the instance registered here
        // is the same one onPause unregisters.
        if (beaconFoundReceiver == null) {
            beaconFoundReceiver = new BeaconFoundReceiver();
        }
        if (beaconExpiredReceiver == null) {
            beaconExpiredReceiver = new BeaconExpiredReceiver();
        }

        // Brings the toggle back in line with whether BeaconScanServiceLe is actually running,
        // because the service may have started or stopped while the fragment was paused.
        if (isBluetoothServiceActive()) {
            switchBtToggleOn();
        } else {
            switchBtToggleOff();
        }

        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.reveldigital.adhawk.lib.action.BEACON_FOUND");
            intentFilter.addAction("com.reveldigital.adhawk.lib.action.SERVICE_ACTIVE_CHANGE");
            // One receiver handles both the found and the service-state actions, and expiry gets a
            // receiver of its own. Both are registered on every resume and must be unregistered in
            // onPause before the next resume registers them again.
            getActivity().registerReceiver(beaconFoundReceiver, intentFilter);

            IntentFilter beaconExpirationFilter = new IntentFilter();
            beaconExpirationFilter.addAction("com.reveldigital.adhawk.lib.action.BEACON_EXPIRED");
            getActivity().registerReceiver(beaconExpiredReceiver, beaconExpirationFilter);

            RevelDAO db = RevelDAO.getInstance(getActivity());
            // With no active beacons the placeholder is shown; otherwise the list is rebuilt from
            // the database.
            if (db.getActiveBeacons().size() == 0) {
                showNearbyBeacons();
            } else {
                readSchedulesFromCurrentBeacons();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so broadcasts stop reaching the fragment while
        // it is paused.
        if (beaconFoundReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(beaconFoundReceiver);
        }
        if (beaconExpiredReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(beaconExpiredReceiver);
        }
    }

    /**
     * Empties the adapter, if one has been set, and hides the list. discovery_on shows while
     * scanning is on and discovery_off while it is off.
     */
    private void showNearbyBeacons() {
        if (nearbyBeaconAdapter != null) {
            nearbyBeaconAdapter.clear();
        }
        if (blueToggle) {
            cardView.setAlpha(0);
            discovery_on.setAlpha(1);
            discovery_off.setAlpha(0);
        } else {
            cardView.setAlpha(0);
            discovery_on.setAlpha(0);
            discovery_off.setAlpha(1);
        }
    }

    /**
     * Builds a new adapter from the current active beacons on every call rather than updating the
     * existing one. The empty branch does the same as showNearbyBeacons.
     */
    private void readSchedulesFromCurrentBeacons() {
        RevelDAO db = RevelDAO.getInstance(getActivity());
        List<Beacon> beacons = db.getActiveBeacons();
        if (beacons.size() != 0) {
            nearbyBeaconAdapter = new NearbyBeaconAdapter(getActivity(), R.layout.nearby_beacon_card, beacons);
            cardView.setAdapter(nearbyBeaconAdapter);
            cardView.setAlpha(1);
            discovery_on.setAlpha(0);
            discovery_off.setAlpha(0);
        } else {
            beacons.clear();
            if (nearbyBeaconAdapter != null) {
                nearbyBeaconAdapter.clear();
            }
            if (blueToggle) {
                cardView.setAlpha(0);
                discovery_on.setAlpha(1);
                discovery_off.setAlpha(0);
            } else {
                cardView.setAlpha(0);
                discovery_on.setAlpha(0);
                discovery_off.setAlpha(1);
            }
        }
    }

    /**
     * Static, so it needs no fragment instance. It returns false both when the device has no
     * Bluetooth adapter and when Bluetooth is switched off.
     */
    public static boolean isBluetoothAvailable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();

    }

    /**
     * Switching on also hides any beacon list and shows the discovery_on panel until the next
     * refresh. Switching off changes only the button and the flag and leaves the panels as they
     * are.
     */
    private void switchBtToggleOn() {
        fabBtToggle.setIcon(R.drawable.ic_bluetooth_searching_white_48dp);
        fabBtToggle.setColorNormalResId(R.color.colorPrimary);
        blueToggle = true;
        cardView.setAlpha(0);
        discovery_on.setAlpha(1);
        discovery_off.setAlpha(0);
    }

    private void switchBtToggleOff() {
        fabBtToggle.setIcon(R.drawable.ic_bluetooth_disabled_white_48dp);
        fabBtToggle.setColorNormalResId(R.color.floatingBtToggleNotAcive);
        blueToggle = false;
    }

    /**
     * Walks every running service (Integer.MAX_VALUE removes the cap on entries returned) and
     * compares class names with BeaconScanServiceLe, returning true at the first match.
     */
    private boolean isBluetoothServiceActive() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BeaconScanServiceLe.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private class BeaconExpiredReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.reveldigital.adhawk.lib.action.BEACON_EXPIRED")) {
                // The Handler binds to the thread running onReceive, which is the main thread for
                // receivers registered without a handler. The refresh therefore runs on the UI
                // thread, one second after the broadcast.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RevelDAO db = RevelDAO.getInstance(getActivity());
                        if (db.getActiveBeacons().size() == 0) {
                            showNearbyBeacons();
                        }
                        else {
                            readSchedulesFromCurrentBeacons();
                        }
                    }
                },1000);
            }
        }
    }

    private class BeaconFoundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.reveldigital.adhawk.lib.action.BEACON_FOUND")) {
                    // The Beacon arrives nested in a bundle. Setting Beacon's class loader before
                    // getParcelable lets the bundle unmarshal the library's Parcelable type.
                    Bundle b = intent.getExtras().getBundle("com.reveldigital.adhawk.lib.extra.BEACON_BUNDLE");
                    b.setClassLoader(Beacon.class.getClassLoader());
                    final Beacon beacon = b.getParcelable("com.reveldigital.adhawk.lib.extra.BEACON");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clear the notification for this beacon
                            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // The beacon's internal id is used as the notification id; cancelling
                            // an id with no posted notification does nothing.
                            notificationManager.cancel(beacon.getInternalId());
                            RevelDAO db = RevelDAO.getInstance(getActivity());
                            if (db.getActiveBeacons().size() == 0) {
                                showNearbyBeacons();
                            }
                            else {
                                readSchedulesFromCurrentBeacons();
                            }
                        }
                    }, 1000);
                }
                else if (intent.getAction().equals("com.reveldigital.adhawk.lib.action.SERVICE_ACTIVE_CHANGE")){
                    // The service may be changing its state
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // A missing flag reads as false, which switches the toggle off.
                        boolean active = extras.getBoolean("com.reveldigital.adhawk.lib.extra.SERVICE_ACTIVE_CHANGE_TYPE");
                        if (active) {
                            switchBtToggleOn();
                        } else {
                            switchBtToggleOff();
                        }
                    }
                }
            }
        }
    }
}
