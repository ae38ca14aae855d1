/*
 * Shows a map of a fixed set of store markers, with a search box over it and floating buttons that
 * open other screens or apps. onCreateView inflates the layout, wires the buttons and asks the
 * MapView for its map asynchronously. onMapReady then adds the markers, keeps each Marker with its
 * MarkerExtraInfo in the shared stores map, and attaches the search watcher. Searching moves the
 * camera to a matching store title, or geocodes the text and moves to the nearest store, and an
 * empty box recentres on the user. Tapping a marker's info window opens a dialog with directions
 * and a phone dial for that store.
 */
package za.co.bravobex.adhawk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.activity.ViewBeaconActivity;

/**
 * The fragment is its own map-ready, click and info-window listener, so all three callbacks work
 * on the same fields below.
 */
public class BucoFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnInfoWindowClickListener{

	/**
	 * Runtime class name used as the log tag by onCreateView's exception handlers; LOG_TAG holds
	 * the same text unless the class is subclassed, and tags the MapsInitializer warning.
	 */
	private final String TAG = getClass().getSimpleName();
	// Android/device specific variables
	private View rootView;
	private static final String LOG_TAG = BucoFragment.class.getSimpleName();

	// Map and location specific variables
	private GoogleMap googleMap;
	/**
	 * The MapView only works while this fragment forwards onCreate, onResume, onPause, onDestroy
	 * and onLowMemory to it, as the lifecycle methods below do.
	 */
	private MapView mapView;
	/**
	 * Links each Marker added in onMapReady to the name and phone shown in its dialog; its keys
	 * are also the source of the search suggestions and of findClosestMarker's candidates.
	 */
	private HashMap<Marker, MarkerExtraInfo> stores;
	/**
	 * Suggests store titles; its text changes drive the camera through the TextWatcher attached in
	 * onMapReady.
	 */
	private AutoCompleteTextView searchField;
	/**
	 * Created per view and used only by the search watcher, to turn free text into coordinates
	 * when no store title matches.
	 */
	private Geocoder geocoder;

	// Misc. GUI components
	private FloatingActionButton newsBtn;
	private FloatingActionButton specialsBtn;

	private final String VOIP_ACTION = "skype:";



	/**
	 * Per-store details that the Marker itself does not carry; every field starts as the empty
	 * string, so a getter returns "" until its setter runs.
	 */
	private final class MarkerExtraInfo{
		private String name = "";
		private String address = "";
		private String phone = "";

		public MarkerExtraInfo(){

		}

		public String getName() {
			return name;
		}
		/**
		 * Setters return this so onMapReady can build each instance in one chained expression.
		 */
		public MarkerExtraInfo setName(String name) {
			this.name = name;
			return this;
		}
		public String getAddress() {
			return address;
		}
		/**
		 * onMapReady never calls this, so address stays ""; the address text users see lives only
		 * in each marker's snippet.
		 */
		public MarkerExtraInfo setAddress(String address) {
			this.address = address;
			return this;
		}
		public String getPhone() {
			return phone;
		}
		public MarkerExtraInfo setPhone(String phone) {
			this.phone = phone;
			return this;
		}
	}




	/**
	 * Public no-argument constructor, which the framework needs to recreate the fragment after a
	 * configuration change or process restart.
	 */
	public BucoFragment(){

	}

	// Get a new instance of this fragment
	public static BucoFragment newInstance(){
		// No arguments bundle is attached, so a recreated instance starts in the same state as a
		// new one.
		BucoFragment fragment = new BucoFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// An InflateException here is logged and skipped, leaving the fields after the failing
		// step unset; initializeMap still runs below.
		try{
			// Instantiate the Geocoder for this context
			geocoder = new Geocoder(getActivity());

			// Build the standard view for this fragment
			rootView = inflater.inflate(R.layout.fragment_buco, container, false);
			// The MapView must receive the saved state through onCreate before its map is used;
			// getMapAsync later hands the map to onMapReady.
			mapView = (MapView) rootView.findViewById(R.id.home_map);
			mapView.onCreate(savedInstanceState);
			mapView.getMapAsync(this);
			// This synchronous fetch can return null while the map is not yet ready, in which case
			// googleMap is only set when onMapReady runs.
			googleMap = mapView.getMap();

			// Disable the built in location button and enable location metadata
			if(googleMap != null){
				// Hides the built-in my-location button but keeps the user's position layer, which
				// followUser and getMyLocation depend on.
				googleMap.getUiSettings().setMyLocationButtonEnabled(false);
				googleMap.setMyLocationEnabled(true);
			}

			// Initialize the map if possible
			try{
				// Initializes the Maps library so factories such as BitmapDescriptorFactory and
				// CameraUpdateFactory can be used; a failure only logs a warning.
				MapsInitializer.initialize(getActivity());
			}
			catch(Exception e){
				Log.w(LOG_TAG, e);
			}

			// Initialize the location search field which floats above the map
			searchField = (AutoCompleteTextView) rootView.findViewById(R.id.bucostoresearch);
			// This listener only hides the keyboard; choosing a suggestion replaces the field's
			// text, and the TextWatcher from onMapReady turns that change into a camera move.
			searchField.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId){
					// Hide the virtual keyboard
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});

			// Initialize the search clear button
			ImageButton clearSearch = (ImageButton) rootView.findViewById(R.id.btn_buco_search_clear);
			// The clear button empties the field, which makes the watcher call followUser and
			// recentre on the user at the next location fix.
			clearSearch.setOnClickListener(this);

			// Initialize the FABs
			FloatingActionButton sheddingBtn = (FloatingActionButton) rootView.findViewById(R.id.loadshedding);
			// All three floating buttons share onClick, which tells them apart by view id.
			sheddingBtn.setOnClickListener(this);
			newsBtn = (FloatingActionButton) rootView.findViewById(R.id.news_events);
			newsBtn.setOnClickListener(this);
			specialsBtn = (FloatingActionButton) rootView.findViewById(R.id.specials);
			specialsBtn.setOnClickListener(this);

			// Instantiate the stores hashmap which hold the markers and the store info for each store
			stores = new HashMap<>();
		}
		catch(InflateException ex){
			Log.w(TAG, ex);
		}

		// Now initialize the map itself
		try{
			// Acts only while googleMap is still null; any exception from it is logged so the view
			// is still returned.
			initializeMap();
		}
		catch(Exception ex){
			Log.w(TAG, ex);
		}

		// Null when inflation failed.
		return rootView;
	}

	@Override
	public void onResume(){
		// Forwards resume to the MapView so it restarts drawing and location updates.
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
		// Forwards pause to the MapView so it stops location updates while in the background.
		mapView.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Releases the MapView's resources along with the fragment.
		mapView.onDestroy();
	}

	@Override
	public void onLowMemory(){
		super.onLowMemory();
		// Lets the MapView free what it can when the system runs low on memory.
		mapView.onLowMemory();
	}


	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}

	@Override
	public void onDetach(){
		super.onDetach();
	}

	@Override
	public void onClick(View v){
		// Read on every click; a missing key yields "", so ViewBeaconActivity receives empty ids
		// rather than null.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		switch(v.getId()){
			case R.id.btn_buco_search_clear:
				searchField.setText("");
				break;
			case R.id.loadshedding:
				// Opens the external app named in initiateGridWatch, or its store listing when it
				// is absent.
				initiateGridWatch(v.getContext());
				break;
			case R.id.news_events:
				// Open the news playlist saved in the preferences
				Intent newsIntent = new Intent(getContext(), ViewBeaconActivity.class);
				newsIntent.putExtra("beacon_id", prefs.getString("news_playlist_id",""));
				newsIntent.putExtra("beacon_name", prefs.getString("news_playlist_name",""));
				// News is shown without location filtering, so no location is sent.
				newsIntent.putExtra("location_filtering", false);
				startActivity(newsIntent);
				break;
			case R.id.specials:
				// Open the specials playlist saved in the preferences, filtered by location
				Intent speialsIntent = new Intent(getContext(), ViewBeaconActivity.class);
				speialsIntent.putExtra("beacon_id", prefs.getString("specials_playlist_id",""));
				speialsIntent.putExtra("beacon_name", prefs.getString("specials_playlist_name",""));
				// Specials are filtered by location, so the map's current position is attached
				// when the map exists; getMyLocation gives null before the first fix, so that
				// extra can be null.
				speialsIntent.putExtra("location_filtering", true);
				if(googleMap != null)
					speialsIntent.putExtra("last_known_location", googleMap.getMyLocation());
				startActivity(speialsIntent);
				break;
		}
	}

	// Initialize any settings specific to the Google Map
	private void initializeMap(){
		// Falls back to a map fragment looked up by the map's id only when no map has been
		// obtained yet; its getMapAsync also delivers to onMapReady.
		if(googleMap == null){
			((SupportMapFragment) getFragmentManager().findFragmentById(R.id.home_map)).getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stash the GoogleMaps instance away for later use
		this.googleMap = googleMap;
		// Turned on here as well because the call in onCreateView only ran when getMap returned a
		// map.
		this.googleMap.setMyLocationEnabled(true);

		//Persist all marker variables into this map
		if(stores == null)
			stores = new HashMap<>();

		// Info-window taps on every marker reach onInfoWindowClick, which looks the marker up in
		// stores.
		this.googleMap.setOnInfoWindowClickListener(this);

		// One icon descriptor is shared by all markers.
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.marker);
		// Each addMarker returns the Marker used as the key; the title is repeated as the
		// MarkerExtraInfo name, which becomes the dialog title, and the "\n" in a snippet splits
		// the info window text over two lines. This and the following calls add 47 markers titled
		// STORE 01 to STORE 47.
		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-26.148234,27.803636))
				.title("STORE 01")
				.snippet("1 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 01").setPhone("000 555 0001")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-26.075621,27.921253))
				.title("STORE 02")
				.snippet("2 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 02").setPhone("000 555 0002")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-26.143633,28.295053))
				.title("STORE 03")
				.snippet("3 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 03").setPhone("000 555 0003")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-26.690031,27.810109))
				.title("STORE 04")
				.snippet("4 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 04").setPhone("000 555 0004")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-25.858024,28.143451))
				.title("STORE 05")
				.snippet("5 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 05").setPhone("000 555 0005")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-26.888993,26.664483))
				.title("STORE 06")
				.snippet("6 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 06").setPhone("000 555 0006")

		);   

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-25.865944,25.644109))
				.title("STORE 07")
				.snippet("7 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 07").setPhone("000 555 0007")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-25.673156,27.231609))
				.title("STORE 08")
				.snippet("8 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 08").setPhone("000 555 0008")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-25.635809,27.783777))
				.title("STORE 09")
				.snippet("9 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 09").setPhone("000 555 0009")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-23.685855,27.701863))
				.title("STORE 10")
				.snippet("10 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 10").setPhone("000 555 0010")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-23.311110,30.694700))
				.title("STORE 11")
				.snippet("11 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 11").setPhone("000 555 0011")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-24.350226,30.949032))
				.title("STORE 12")
				.snippet("12 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 12").setPhone("000 555 0012")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-23.688484,27.700277))
				.title("STORE 13")
				.snippet("13 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 13").setPhone("000 555 0013")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-23.903870,29.444381))
				.title("STORE 14")
				.snippet("14 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 14").setPhone("000 555 0014")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-23.906578,29.436704))
				.title("STORE 15")
				.snippet("15 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 15").setPhone("000 555 0015")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-23.009892,30.417024))
				.title("STORE 16")
				.snippet("16 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 16").setPhone("000 555 0016")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-24.599595,27.390261))
				.title("STORE 17")
				.snippet("17 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 17").setPhone("000 555 0017")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-24.674041,30.326767))
				.title("STORE 18")
				.snippet("18 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 18").setPhone("000 555 0018")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-24.603833,31.035833))
				.title("STORE 19")
				.snippet("19 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 19").setPhone("000 555 0019")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-25.048468,31.128733))
				.title("STORE 20")
				.snippet("20 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 20").setPhone("000 555 0020")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-25.499204,31.510700))
				.title("STORE 21")
				.snippet("21 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 21").setPhone("000 555 0021")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-25.777567,29.449517))
				.title("STORE 22")
				.snippet("22 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 22").setPhone("000 555 0022")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-25.469867,30.968117))
				.title("STORE 23")
				.snippet("23 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 23").setPhone("000 555 0023")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-25.332833,31.016850))
				.title("STORE 24")
				.snippet("24 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 24").setPhone("000 555 0024")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-24.603835,31.035833))
				.title("STORE 25")
				.snippet("25 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 25").setPhone("000 555 0025")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-25.436694,31.961121))
				.title("STORE 26")
				.snippet("26 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 26").setPhone("000 555 0026")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-29.142289,26.219510))
				.title("STORE 27")
				.snippet("27 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 27").setPhone("000 555 0027")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-27.981780,26.770700))
				.title("STORE 28")
				.snippet("28 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 28").setPhone("000 555 0028")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-28.779308,31.901736))
				.title("STORE 29")
				.snippet("29 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 29").setPhone("000 555 0029")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-29.810945,30.871449))
				.title("STORE 30")
				.snippet("30 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 30").setPhone("000 555 0030")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-30.881009,30.352261))
				.title("STORE 31")
				.snippet("31 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 31").setPhone("000 555 0031")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-33.008878,27.913091))
				.title("STORE 32")
				.snippet("32 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 32").setPhone("000 555 0032")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-33.592462,26.884398))
				.title("STORE 33")
				.snippet("33 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 33").setPhone("000 555 0033")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-33.766977,25.392609))
				.title("STORE 34")
				.snippet("34 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 34").setPhone("000 555 0034")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-33.767486,25.392877))
				.title("STORE 35")
				.snippet("31 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 35").setPhone("000 555 0035")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-33.311206,26.529854))
				.title("STORE 36")
				.snippet("36 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 36").setPhone("(000) 555-0036")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-33.767492,25.392882))
				.title("STORE 37")
				.snippet("37 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 37").setPhone("000 555 0037")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-33.909211,18.567345))
				.title("STORE 38")
				.snippet("38 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 38").setPhone("000 555 0038")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-34.050239,18.619799))
				.title("STORE 39")
				.snippet("39 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 39").setPhone("000 555 0039")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-33.932419,18.605662))
				.title("STORE 40")
				.snippet("40 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 40").setPhone("000 555 0040")

		); 

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-34.001974,18.558418))
				.title("STORE 41")
				.snippet("41 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 41").setPhone("000 555 0041")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-33.967304,18.514827))
				.title("STORE 42")
				.snippet("42 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 42").setPhone("000 555 0042")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-34.133408,18.377999))
				.title("STORE 43")
				.snippet("Shop no 43, Example Centre")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 43").setPhone("000 555 0043")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-34.085671,18.846777))
				.title("STORE 44")
				.snippet("44 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 44").setPhone("000 555 0044")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-33.732863,18.977375))
				.title("STORE 45")
				.snippet("45 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 45").setPhone("000 555 0045")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-28.742905,24.757158))
				.title("STORE 46")
				.snippet("46 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 46").setPhone("000 555 0046")

		);

		stores.put(this.googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(-28.743351,24.757747))
				.title("STORE 47")
				.snippet("47 Example Street,\nSampletown")
				.icon(icon)), new MarkerExtraInfo().setName("STORE 47").setPhone("000 555 0047")

		);

		// Zoom buttons are shown, while the map toolbar and compass are hidden.
		UiSettings uiSettings = this.googleMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setMapToolbarEnabled(false);
		uiSettings.setCompassEnabled(false);

		this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Now initialize the GPS search
		List<String> storeNames = new ArrayList<>();
		// Titles come from the HashMap's key set, so suggestion order follows hash order rather
		// than store number.
		for (Marker m : stores.keySet()) {
			storeNames.add(m.getTitle());
		}
		// ArrayAdapter's default filter shows titles whose words start with the typed text, so
		// "sto" lists every store.
		ArrayAdapter<String> locationNamesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, storeNames);
		searchField.setAdapter(locationNamesAdapter);

		// Match the search term against the store markers first; only fall back to the Geocoder,
		// restricted to South Africa, when no store name matches.
		searchField.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){    }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){    }
			@Override
			public void afterTextChanged(Editable editable){
				// Clearing the box hands the camera back to the user's position on the next fix.
				if(editable.toString().equals("")){
					followUser();
				}
				else{
					try{
						// Runs on every edit and upper-cases the text, so "store 07" becomes
						// "STORE 07" and matches a title exactly, while partial text such as
						// "STORE 0" matches nothing and goes to the geocoder.
						String name = editable.toString().toUpperCase();
						// If the name matches a store, jump to the first one
						if(storeNames.contains(name)){
							// Titles are unique, so the first marker whose title equals the text
							// is the only one.
							for(Marker m : stores.keySet()){
								if(m.getTitle() != null && m.getTitle().equals(name)){
									animateCamera(m.getPosition());
									return;
								}
							}
						}
						// If the name does not match a store, query the geocoder
						// Provides for more search flexibility, but then forces us to deal with geocoder multiple results
						else{
							// Restrict the geocoder results to South Africa
							List<Address> addresses = geocoder.getFromLocationName(editable.toString()+", South Africa", 1);
							// The geocoder is asked for at most one result, with ", South Africa"
							// appended, so "Durban" is sent as "Durban, South Africa"; with no
							// result nothing moves, and an IOException is swallowed, leaving the
							// camera where it was.
							if(addresses.size() > 0) {
								// Jump to the store nearest to the geocoded place
								Marker m = findClosestMarker(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
								if(m != null)
									animateCamera(m.getPosition());
							}
						}
					}
					catch(IOException e){}
				}
			}
		});
	}

	// Convenience method to animate the camera to a position on the map
	public void animateCamera(LatLng ll){
		// Does nothing without a map or a position.
		if(googleMap != null && ll != null){
			// Move the camera instantly to location with a zoom of 15.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
			// Zoom in, animating the camera.
			googleMap.animateCamera(CameraUpdateFactory.zoomIn());
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
		}
	}

	// Move the camera to the user's location on the next location fix
	public void followUser(){
		// The camera does not move now; the one-shot listener below moves it when the next
		// location fix arrives.
		googleMap.setOnMyLocationChangeListener(myLocationChangeListener);
	}

	// Centres the map on the user once, then unregisters itself
	private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener(){
		@Override
		public void onMyLocationChange(Location location){
			LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
			if(googleMap != null && loc != null){
				try{
					// Zooms to 16 on the fix and then unregisters itself, so later fixes leave the
					// camera alone; a NullPointerException here is ignored.
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f));
					googleMap.setOnMyLocationChangeListener(null);
				}
				catch(NullPointerException e) {}
			}
		}
	};

	/**
	 * When the client package is missing, this opens its store listing and returns; otherwise it
	 * views the given URI with the component set to that package's main activity.
	 */
	public void initiateSkypeUri(Context myContext, String mySkypeUri) {

		// Make sure the Skype for Android client is installed.
		if (!isSkypeClientInstalled(myContext)) {
			goToMarketSkype(myContext);
			return;
		}

		// Create the intent from that URI and start it in a new task.
		Uri skypeUri = Uri.parse(mySkypeUri);
		Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
		myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
		// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(myIntent);
		return;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which
	 * becomes false; any other outcome means installed.
	 */
	public boolean isSkypeClientInstalled(Context myContext) {
		PackageManager myPackageMgr = myContext.getPackageManager();
		try {
			myPackageMgr.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e) {
			return (false);
		}
		return (true);
	}

	public Marker findClosestMarker(double myLatitude, double myLongitude) {

		// mindist starts at 0 but is overwritten by the first usable marker, since closestmarker
		// is still null then.
		float mindist = 0.0f;
		Marker closestmarker = null;

		for (Marker thismarker: stores.keySet()){

			// If the LatLng or the Marker is null, we can't process it
			if (thismarker == null){ continue; }
			LatLng ll = thismarker.getPosition();
			if (ll == null){ continue; }

			// Calculate this distance to this marker and if it's the
			// first one we are looking at, or if it's less than the
			// "mindist" float, then we have a new closest marker
			float[] distance = new float[1];
			// distanceBetween writes the distance in metres into distance[0]; with markers at
			// 5000, 1200 and 3000 m, the 1200 m one is kept, and the strict comparison keeps the
			// earlier marker on a tie.
			Location.distanceBetween(myLatitude, myLongitude, ll.latitude, ll.longitude, distance);
			if (closestmarker == null) {
				closestmarker = thismarker;
				mindist = distance[0];
			}
			else if (mindist > distance[0]) {
				closestmarker = thismarker;
				mindist = distance[0];
			}
		}

		// Null when stores holds no marker with a position; the result among equal distances
		// depends on HashMap iteration order.
		return(closestmarker);
	}

	public void goToMarketSkype(Context myContext) {
		// A market URI for the package's listing, handled by the device's app store.
		Uri marketUri = Uri.parse("market://details?id=com.skype.raider");
		Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(myIntent);
		return;
	}


	/**
	 * Same pattern as initiateSkypeUri: the store listing when the package is missing, otherwise
	 * the launcher intent that the package manager gives for it.
	 */
	public void initiateGridWatch(Context myContext){
		// Make sure the GridWatch client is installed.
		if(!isGridWatchInstalled(myContext)){
			goToMarketGridWatch(myContext);
		}
		else if (myContext != null){
			// getLaunchIntentForPackage returns the package's main launcher activity intent.
			Intent sIntent = myContext.getPackageManager().getLaunchIntentForPackage("com.news24.loadshedding");
			myContext.startActivity(sIntent);
		}
	}

	/**
	 * Same check as isSkypeClientInstalled, for a different package.
	 */
	public boolean isGridWatchInstalled(Context myContext) {
		PackageManager myPackageMgr = myContext.getPackageManager();
		try {
			myPackageMgr.getPackageInfo("com.news24.loadshedding", PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e) {
			return (false);
		}
		return (true);
	}

	public void goToMarketGridWatch(Context myContext) {
		Uri marketUri = Uri.parse("market://details?id=com.news24.loadshedding");
		Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(myIntent);
		return;
	}

	@Override
	public void onInfoWindowClick(final Marker marker){
		// Skipped while detached, since the dialog and its buttons need the activity.
		if(getActivity() != null){
			// The map entry supplies the dialog title and the phone number; the marker itself
			// supplies the destination position.
			final MarkerExtraInfo info = stores.get(marker);
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.buco_popup_dialog);
			dialog.setTitle(info.getName());

			Button navButton = (Button) dialog.findViewById(R.id.btn_directions);
			navButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The directions button reads positions only when tapped, so it uses the
					// latest last-known location rather than one from when the dialog opened.
					LatLng latLng = marker.getPosition();
					LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
					Criteria criteria = new Criteria();
					// Passing true restricts the choice to enabled providers, so null means none
					// is enabled.
					String provider = locationManager.getBestProvider(criteria, true);
					// No provider is returned when every location provider is disabled
					Location location = provider != null ? locationManager.getLastKnownLocation(provider) : null;

					if (location == null) {
						Toast.makeText(getActivity(), getString(R.string.current_location_unavailable), Toast.LENGTH_SHORT).show();
					} else {
						// Builds a web maps URL from start and destination, e.g.
						// saddr=-26.1,27.8&daddr=-25.8,28.1, which any app that handles the URL
						// can open.
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude()
										+ "&daddr=" + latLng.latitude + "," + latLng.longitude));

						// resolveActivity checks that some app can handle the intent, and a toast
						// is shown instead of starting one that nothing can handle.
						if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
							startActivity(intent);
						} else {
							Toast.makeText(getActivity(), getString(R.string.no_mapping_app_available), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			Button callButton = (Button) dialog.findViewById(R.id.btn_call);
			callButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// ACTION_DIAL only opens the dialer with "tel:" plus the stored phone text
					// filled in; the user still has to place the call, so no call permission is
					// needed.
					Intent sIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.getPhone()));
					sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(sIntent);
				}
			});

			// The dialog is built fresh on each info-window tap and shown with both buttons wired.
			dialog.show();
		}
	}
}
