/*
 * Shows the customer's position on a map, lists nearby cabs and lets the customer order a cab or
 * call a driver. Location arrives from the Play services location client: onStart connects it,
 * onConnected takes the first fix and starts location updates, and onLocationChanged then handles
 * each later fix. Each fix is turned into an E6 GeoPoint, an accuracy circle and a
 * reverse-geocoded address, and cab lookups run on background threads that report back through
 * showDriverLocation and MapRedrawRunnable. The markers list keeps the user's own pin at index 0
 * and cab pins after it, and cabsById is keyed by that same position. onResume posts
 * refreshRunnable on the handler, and onPause removes it again.
 */
package com.Dralelia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.cyrilmottier.polaris.Annotation;
import com.cyrilmottier.polaris.MapCalloutView;
import com.cyrilmottier.polaris.MapViewUtils;
import com.cyrilmottier.polaris.PolarisMapView;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;

public class Mapviewcustomer extends SherlockFragmentActivity implements
		ShareActionProvider.OnShareTargetSelectedListener, PolarisMapView.OnAnnotationSelectionChangedListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener, View.OnClickListener {
         
    
	/**
	 * Static, so a value set from the launching intent in onCreate stays readable after the
	 * activity is recreated; it is passed on to Confirm when a cab is ordered.
	 */
	static String customerId = ""; // customer id passed to this activity
	/**
	 * Kept as decimal-degree strings and parsed with Double.valueOf in showDriverLocation, so
	 * whatever writes them must store text that parses as a number.
	 */
	static String driverLatitude = "0.000000"; // last known latitude of the driver
	static String driverLongitude = "0.000000"; // last known longitude of the driver

	PolarisMapView mapView; // Map view object    
    Drawable userPin; // user location pin
    private Thread refreshRunnable; // posted to the handler when the activity resumes
	/**
	 * The drawable that represents each Cab Marker
	 */
	Drawable taxiPin;

    /* Declare other required variables */
    
	List markers = new ArrayList(); // list containing the markers
	/**
	 * Replaced on every reverseGeocode call and used as the point of the user's pin at markers
	 * index 0.
	 */
	private GeoPoint lastPoint = new GeoPoint(0, 0); // geopoint to store the last location of the customer
	/**
	 * Microdegrees as used by GeoPoint, made by scaling by 1E6 and truncating, e.g. 12.3456789
	 * becomes 12345678.
	 */
	int latE6; // latitude
	int lngE6; // longitude
	double latitude; // latitude in double
	double longitude; // longitude in double
	String address = ""; // address variable
	String locality; // locality variable
	Handler handler = new Handler(); // handler to schedule callbacks
	private RadiusOverlay accuracyOverlay; // showing the GPS accuracy
	/**
	 * Position of the last tapped annotation; 0 means the user's own pin, any other value means a
	 * cab pin.
	 */
	private int selectedIndex = 0; // currently selected cab
	int statusCode = 0; // Status Code
	private ShareActionProvider shareProvider; // shareprovider object

    /* Declare classes */
	private MapController mapController = null; // map controller
	private Location lastLocation; // getting last location
	DriverInfo selectedCab = null; // current selected cab
	/**
	 * Maps annotation position to DriverInfo, so get(0) gives null for the user's pin and
	 * showDriverLocation stores the driver under key 1, which matches its marker's index.
	 */
	SparseArray cabsById = new SparseArray(); // cab's ID in sparse array
	SparseArray<CompanyInfo> cabOverlays = new SparseArray<CompanyInfo>();
    /* Map properties*/
	
	MenuDrawer menuDrawer; // menudrawer object
	/**
	 * Adapter for the company list shown in the sliding menu drawer.
	 */
	CompanyListAdapter drawerContent; // drawer content list
	ListView drawerList; // list for drawer      

	/**
	 * The three helpers below take this activity so they can call back into its fields and
	 * methods.
	 */
	CustomerMapHandler mapHandler = new CustomerMapHandler(this);
	AdapterView.OnItemClickListener drawerItemClickListener = new ItemClickListener(this);
	PhoneDialogFragment mapListener = new PhoneDialogFragment(this);
	
    /* Error Dialog for Device services */ 
	private Dialog errorDialog;
 
    
    private LocationRequest locationRequest;
    /**
     * 180000 ms is 3 minutes; onCreate clears the current trip once this much time has passed
     * since the last request, and onCalloutClicked blocks new requests until then.
     */
    private long requestLimitMs = 180000L; // in ms, rate limit for ordering a cab (3 mins).
    /**
     * 120000 ms, i.e. 2 minutes.
     */
    int refreshMs = 120000; // set the time between refreshes.
    private boolean requestingUpdates; //request updates
	private LocationClient locationClient; // location client
	
	
	/** Whether the one-time company search may still run. **/
	boolean canLocate = true;
	/**
	 * Converts Degree to Radians.
	 * 
	 * @param deg
	 *            The degree to convert
	 * @return The radians value of the degree
	 */
	private static double toRadians(final double deg) {
		// For example 180 degrees gives π and 90 gives π/2.
		return deg * Math.PI / 180.0d;
	}

	/**
	 * Turns a Base64 image string into a drawable, returning null for null input, the literal text
	 * "null", an empty string, or a string that Base64Util rejects with AppException.
	 */
	Drawable decodeImage(String imageString) {
		if(imageString != null && !imageString.equals("null") && imageString.length() > 0) {
			byte[] byteArray;
			try {
				byteArray = Base64Util.decode(imageString);

				Bitmap bm = BitmapFactory.decodeByteArray(byteArray, 0,
						byteArray.length);
				Drawable dr = new BitmapDrawable(getResources(), bm);
				return dr;
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	

	/**
	 * Shows the Play services error dialog for a code inside a DialogFragment so that it survives
	 * configuration changes; a dialog still showing blocks a second one from stacking.
	 */
	@SuppressLint("NewApi")
	private void showPlayServicesError(int errorCode) {
		// Get the error dialog from Google Play services
		if(errorDialog != null && errorDialog.isShowing() )
			return;

		// 9000 is the request code, the same one used by startResolutionForResult in
		// onConnectionFailed.
		errorDialog = com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);
		// getErrorDialog gives null when it has no dialog for the code, and then nothing is shown.
		if (errorDialog == null) {
			return;
		}
		// Create a new DialogFragment for the error dialog
		CustomDialogFragment errorFragment = new CustomDialogFragment();
		errorFragment.setDialog(errorDialog);
		errorFragment.show(getSupportFragmentManager(), "Location Updates");
	}

	void startMapBackgroundTask() {
		new Thread(new LogCompanyCallTask(this)).start();
	}

	/**
	 * Called once the location client connects: takes the last known fix, draws the accuracy
	 * circle, moves the user's pin and starts a cab search, then asks for ongoing updates if
	 * requestingUpdates is still set.
	 */
	@Override
	public final void onConnected() {

		// A guard so the calls below do not dereference a null client.
		if(locationClient == null)
			locationClient = new LocationClient(this, this, this);

        	 // getLastLocation can return null before any fix exists, in which case the user is
        	 // only told that location is still being found.
        	 if (locationClient.getLastLocation() != null) {
				Location cloc = locationClient.getLastLocation();
				if (cloc != null){
					latE6 = (int) (cloc.getLatitude() * 1E6);
					lngE6 = (int) (cloc.getLongitude() * 1E6);
					latitude = cloc.getLatitude();
					longitude = cloc.getLongitude();
					// The old accuracy circle is removed before the new one is added so that only
					// one circle is on the map.
					if(accuracyOverlay!=null){
						mapView.removeOverlay(accuracyOverlay);
					}
					accuracyOverlay = new RadiusOverlay(new GeoPoint((int) (cloc.getLatitude() * 1E6),(int) (cloc.getLongitude() * 1E6)), cloc.getAccuracy());
					mapView.addOverlay(accuracyOverlay);
					updateLocation(latE6, lngE6,latitude, longitude);
					// lastLocation is set only here, so the 300 m test in onLocationChanged
					// measures distance from this first fix.
					lastLocation = cloc;
					fetchCabs();					
				} else {
					Toast.makeText(mapView.getContext(), "Searching for GPS, please wait.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "Finding your location, please wait.", Toast.LENGTH_LONG).show();
			}

		if (requestingUpdates) {
			// Request location updates using static settings
			locationClient.requestLocationUpdates(locationRequest, this);
		}
	}

	
/**
 * Rebuilds the cab markers around a single driver: keeps the user's pin at index 0, drops every
 * other marker, then adds the driver at index 1 with the phone number and distance read from the
 * JSON response.
 */
public final void showDriverLocation(int lat, int lng,JSONObject response) {
		
		try {			 			
		GeoPoint where = new GeoPoint(lat, lng);
		/* First remove the markers */
		
		if(markers.size()>0){
			Annotation thisObj =  (Annotation) markers.get(0);
			markers.clear();
			markers.add(thisObj);
			
			/*GETTING DISTANCE TO DRIVER*/
			
			double lat1 = latitude; // customer's latitude
			double lon1 = longitude; // customer's longitude
			// Both driver coordinates come from the static strings, while the lat and lng
			// arguments only place the driver's marker.
			double lat2 = Double.valueOf(Mapviewcustomer.driverLatitude); // driver's latitude
			// The longitude difference is all that the spherical law of cosines below needs.
			double lon2 = lon1 - Double.valueOf(Mapviewcustomer.driverLongitude); // longitude difference
			
			// Central angle in degrees times 60 nautical miles per degree times 1.1515 statute
			// miles per nautical mile; a customer at 0,0 and a driver at 0,1 give 1 degree, so 60
			// × 1.1515 = 69.09 miles.
			double dist = Math.acos(Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + 
				      Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * 
				      Math.cos(toRadians(lon2))) * 180 / Math.PI * 60 * 1.1515;
		
			// Keeps at most two decimals, so 69.09 prints as "69.09" and 3.0 as "3".
			DecimalFormat df = new DecimalFormat("#.##"); // decimal format			
			
			String driverDetail = new String();
			driverDetail ="Driver's Phone Number: " + response.getString("phone_no") +"\n Your Driver is " + df.format(dist) + " miles from you";
			Annotation obj = new Annotation(where, response.getString("driver_f_name") + " " + response.getString("driver_l_name"), driverDetail);
			markers.add(obj); 
			 /*add driver details to the cab list*/
			cabsById.put(1, new DriverInfo(this,response.getString("driver_id"),response.getString("phone_no")));					
				
		   			}		
		// The redraw is handed to the UI thread because this method can be called from a
		// background thread.
		runOnUiThread(new MapRedrawRunnable(this));
		}
		
		catch(Exception e){
		// A missing JSON key or an unparsable coordinate ends up here, and the map is then not
		// redrawn.
		Log.e("getcurrentlocationdriver",e.toString());
		}
	}

	/**
	 * Refreshes the address and user pin, then pans the map to the pin at markers index 0.
	 */
	private void updateLocation(int lat, int lng, double lat1, double lng1) {
		reverseGeocode(lat, lng,lat1, lng1);	
		if (markers.size() > 0 && markers.get(0) != null) {
			
			//focus on the user pin on every update
			mapController.animateTo(((Annotation)markers.get(0)).getPoint(), new MapUpdateRunnable(this));
		}
	}

	void setShareIntent(final Intent shareIntent) {
		if (shareProvider != null) {
			shareProvider.setShareIntent(shareIntent);
		}
	}

	/**
	 * Looks up at most one address for the decimal coordinates, joins its address lines with
	 * newlines, and puts a new user pin at markers index 0 whose text depends on whether a cab is
	 * already booked.
	 */
	private void reverseGeocode(final int lat, final int lng, double lat1, double lng1) {

		Geocoder gcd = new Geocoder(this, Locale.getDefault());

		List<Address> addresses;

		try {
			addresses = gcd.getFromLocation(lat1, lng1, 1);
			StringBuilder addressText = new StringBuilder();
			if (addresses.size() > 0) {
				Address b = addresses.get(0);

				// getMaxAddressLineIndex is inclusive, so a three-line address runs i from 0 to 2
				// with newlines only between lines.
				for (int i = 0; i <= b.getMaxAddressLineIndex(); i++) {
					addressText.append(b.getAddressLine(i));
					if (i != b.getMaxAddressLineIndex())
						addressText.append("\n");
				}
				this.locality = b.getLocality();

			}
			// When no address is found the field becomes empty rather than keeping the old text.
			this.address = addressText.toString();
		}

		catch (IOException e) {
			Log.e("geocoder", e.getMessage());
			// && binds tighter than ||, so the toast shows when the cab id is null, the locality
			// is null, or both are empty.
			if(AppState.currentCabId == null || this.locality == null || AppState.currentCabId.equals("") && this.locality.equals(""))
				Toast.makeText(getApplicationContext(),
						"Geocoder not working, taxi cabs will not display on map. Please try restarting the application or your phone",
						Toast.LENGTH_LONG).show();
		} 
		lastPoint = new GeoPoint(lat, lng);
		String title = getString(R.string.tapAnnotationTitle);
		String message = "";
		// A booked cab changes the pin's title and adds a waiting note under the address.
		if(!AppState.currentCabId.equals("")) {
			message = "\nPlease wait for your cab";
			title = getString(R.string.currentlocation);
		}
			
		Annotation obj = new Annotation(lastPoint, title, address
				+ message, userPin);
		// Index 0 is reserved for the user's pin: it is added when the list is empty and replaced
		// in place otherwise, so cab markers keep their positions.
		if (markers.size() <= 0) {
			markers.add(obj); 
		} else {
			markers.set(0, obj); 
		}
		// taxiPin is passed as the default marker, while the user's annotation carries its own
		// userPin drawable.
		mapView.setAnnotations(markers,taxiPin);
	}


	/**
	 * Reopens the one-time company search so that searchOnce can run it again after a failure.
	 */
	final void handleCompaniesError() {
		canLocate = true; // the one-time company search may run again
	}

	/**
	 * Starts the company fetch at most once until handleCompaniesError clears the flag; it is
	 * called from each location change and from the home button.
	 */
	final void searchOnce(){	
		if(canLocate) {
			Thread cabsThread = new Thread(new CompaniesFetchTask(this));
		     	  cabsThread.start();
		     	 canLocate = false;
		}
	}

   /**
    * Each call starts a new thread, so calls close together can run cab lookups at the same time.
    */
   public final void fetchCabs() {
		Thread cabsThread = new Thread(new CabFetchTask(this));
     	  cabsThread.start(); // start the thread to check for nearby cabs
		
	}
   @Override
	@SuppressLint("NewApi")
	public final void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
		/*
		 * Google Play services can resolve some errors it detects. If the error
		 * has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
		if (connectionResult.hasResolution()) {
			// Resolution opens a Play services activity; its result comes back to onActivityResult
			// with request code 9000.
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this, 9000);

			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			/*
			 * If no resolution is available, display Google Play service error
			 * dialog. This may direct the user to Google Play in order to
			 * update the app.
			 */
			int errorCode = connectionResult.getErrorCode();
			showPlayServicesError(errorCode);
		}
	}

	/**
	 * Handles a new fix only when a network is available; a move of 300 m or less from
	 * lastLocation refreshes just the address, and a bigger move also recentres the map and
	 * searches for cabs again.
	 */
	@Override
	public final void onLocationChanged(Location location) {
		if(isNetworkAvailable()){				
		latE6 = (int) (location.getLatitude() * 1E6);
		lngE6 = (int) (location.getLongitude() * 1E6);
		latitude = location.getLatitude();
		longitude = location.getLongitude();		
		searchOnce();
		// Removes the previous accuracy circle before drawing one for the new fix.
		mapView.removeOverlay(accuracyOverlay);
		accuracyOverlay = new RadiusOverlay(new GeoPoint(latE6, lngE6), location.getAccuracy());
		mapView.addOverlay(accuracyOverlay);
		if (lastLocation != null && !(location.distanceTo(lastLocation) > 300)) {
			reverseGeocode(latE6, lngE6,latitude, longitude);
		} else {			
			updateLocation(latE6, lngE6,latitude, longitude);
			//query for available taxis here.
			fetchCabs();
		}
		}
		else{
			Toast.makeText(getApplicationContext(),"Internet connection not available",Toast.LENGTH_LONG).show();	
		}
	}

	/**
	 * Stores the tapped position and its DriverInfo; cab pins get the mapoverlay layout as a
	 * callout accessory and the user's pin gets none.
	 */
	@Override
	public final void onAnnotationSelected(MapCalloutView calloutView, int position) {
		selectedIndex = position;
		selectedCab = (DriverInfo) cabsById.get(position);
		calloutView.showDisclosure();
		calloutView.setClickable(true);
		if (selectedIndex != 0) {
			// cab callout gets the overlay layout
			calloutView.setAccessoryView(getLayoutInflater().inflate(R.layout.mapoverlay, calloutView, false));
		} else {
			calloutView.setAccessoryView(null);
		}
	}
	
	@Override
	public final void onDisconnected() {
		Toast.makeText(this,
				"Error getting location service, please restart app",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * A tap on the user's own callout orders a cab unless one is booked or the last request was
	 * within requestLimitMs; a tap on a cab's callout logs the call and opens the dialer with that
	 * driver's number.
	 */
	@Override
	public final void onCalloutClicked() {
		if (selectedIndex == 0) {
			// the user's own pin: request a cab
			if (AppState.currentCabId.equals("")) {
				// Example: a request made 100 s ago leaves 180000 − 100000 = 80000 ms, so the
				// request is refused.
				if (System.currentTimeMillis() - AppState.lastRequestTime > requestLimitMs) {
					Intent intent = new Intent();
					intent.putExtra("address", address);
					intent.putExtra("customerid", customerId);
					intent.putExtra("lat", latitude);
					intent.putExtra("lng", longitude);
					intent.setClass(this, Confirm.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					// Continuing the example, 80000 ms gives 80000/1000/60 = 1 minute and 80 % 60
					// = 20 seconds, shown as "1m:20s"; the pattern pads 5 seconds to "05".
					long remainingMs = requestLimitMs - (System.currentTimeMillis() - AppState.lastRequestTime);
					DecimalFormat df = new DecimalFormat("#00.###");
					alert.setMessage("Cab requests are limited to once every 3 minutes. Please try again in "
							+ remainingMs / 1000L / 60L + "m:" + df.format(remainingMs / 1000L % 60L) + "s");
					alert.setNegativeButton("OK", new CancelClickListener(this));
					alert.show();
				}
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("Please wait for your current cab, or cancel your trip by going to the 'Details' page");
				alert.setNegativeButton("OK", new CabPendingOkListener(this));
				alert.show();
			}
		} else {
			// a cab is selected: call its driver
			new Thread(new LogDriverCallTask(this)).start();
			// ACTION_DIAL only fills in the dialer, so the user still places the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + selectedCab.phoneNo));
			startActivity(intent);
		}
	}

	/**
	 * Starts a background task to track the driver; each call starts a new thread.
	 */
	public final void startCabRefresh(){
		Thread cabRefreshThread = new Thread(new TrackDriverTask(this));
     	 cabRefreshThread.start(); // check the cab fetch's info
	}

   public final boolean isNetworkAvailable(){
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// isConnectedOrConnecting counts a network that is still connecting as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	protected boolean isRouteDisplayed() { 
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

       /**
        * An open or opening drawer is closed first; otherwise the user goes back to the logo
        * screen and this activity finishes.
        */
       @Override
       public void onBackPressed() {
    	   int drawerState = menuDrawer.getDrawerState();
      	   if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
      	             menuDrawer.closeMenu();
      	             return;
      	     }
      	   else{
      	     startActivity(new Intent(this, logo.class));
              overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
              finish();}
       }

    @Override
    public void onClick(View view) {
		
		
	}

    
    

 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar(); // get the action bar
		bar.setDisplayHomeAsUpEnabled(true);

		drawerList = new ListView(this); // menu list based on pan
		menuDrawer = MenuDrawer.attach(this); // create a new menudrawer
		menuDrawer.setContentView(R.layout.mapviewcustomer);
		menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		// The launching intent may carry no extras, in which case customerId keeps its earlier
		// static value.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Mapviewcustomer.customerId = extras.getString("customerid");
		}
		
		// A request older than the 3-minute limit clears the current cab, trip and trip status, so
		// the map opens in ordering mode.
		if(System.currentTimeMillis() - AppState.lastRequestTime > requestLimitMs) {
			AppState.currentCabId = "";
			AppState.currentTripId = "";
			AppState.currentTripStatus = "";
		}
		requestingUpdates = true;
		// High accuracy with updates every 10 s, but accepted as often as once a second if another
		// app gets them.
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(10000L);
		locationRequest.setFastestInterval(1000L);
		
		// Connects later in onStart; this activity is both the connection and failure callback.
		locationClient = new LocationClient(this, this, this);

		mapView = (PolarisMapView) findViewById(R.id.mapView); // map view object
		mapView.setOnAnnotationSelectionChangedListener(this);
		// Both pins are bounded so their bottom centre sits on the map point.
		userPin = MapViewUtils.boundMarkerCenterBottom(getResources().getDrawable(R.drawable.map_pin_holed_blue));
		taxiPin = MapViewUtils.boundMarkerCenterBottom(getResources().getDrawable(R.drawable.taxipin));
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(15);
		refreshRunnable = new RefreshThread(this);		
		
		// A firstrun value of 0 means the splash delay task has never run; it is set to 1 at once
		// so later launches skip it.
		SharedPreferences settings = getSharedPreferences("TAPYOURTAXI",
				Context.MODE_PRIVATE);
		if(settings.getInt("firstrun", 0)==0)
		{
			Thread splashDelay = new Thread(new SplashDelayTask(this));
     	    splashDelay.start(); // start the thread   
			settings.edit().putInt("firstrun",1).commit();			
		}
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.menu_button));

	}
    
@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate our menu from the resources
		getSupportMenuInflater().inflate(R.menu.mapview, menu);

		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.menu_item_share);

		// Fetch and store ShareActionProvider
		shareProvider = (ShareActionProvider) item.getActionProvider();
		
		// A plain-text share of the app URL string is installed before the background ShareAppTask
		// starts.
		final Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.defaultappurl));
		shareIntent.setType("text/plain");

		shareProvider.setOnShareTargetSelectedListener(this);
		setShareIntent(shareIntent);
		Thread thread = new Thread(new ShareAppTask(this));
		thread.start();
		return true;
	}
@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret = false;
		Intent intent;
		switch (item.getItemId()) {
		// The home icon opens or closes the drawer and also starts the company search if it may
		// still run.
		case android.R.id.home:
			menuDrawer.toggleMenu();
			searchOnce();
			ret = true;
			break;
		case R.id.menu_item_settings:
			intent = new Intent();
			intent.setClass(this, CustomerSettings.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			ret = true;
			break;
		// Re-centres on the last stored coordinates and asks for cabs again.
		case R.id.menu_item_locate:
			updateLocation(latE6, lngE6,latitude, longitude);
			fetchCabs();
			ret = true;
			break;
		case R.id.menu_item_details:
			intent = new Intent();
			intent.setClass(this, Acceptpage.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
     	
    @Override
	protected void onPause() {
		// Clearing requestingUpdates stops onConnected from asking for new location updates while
		// paused.
		super.onPause();
		/*
		 * Turn off the request flag and stop updates due to onPause being
		 * called.
		 */
		requestingUpdates = false;
		
		// Stop the refresh thread
		handler.removeCallbacks(refreshRunnable);
		
	}
     	
    @Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// With a cab booked, share and settings are hidden; with none, the details item is hidden.
		if(!AppState.currentCabId.equals("")) {
			MenuItem item = menu.findItem(R.id.menu_item_share);
			item.setEnabled(false);
			item.setVisible(false);

			item = menu.findItem(R.id.menu_item_settings);
			item.setEnabled(false);
			item.setVisible(false);
			super.onPrepareOptionsMenu(menu);
		} else {
			MenuItem item = menu
					.findItem(R.id.menu_item_details);
			item.setEnabled(false);
			item.setVisible(false);
			super.onPrepareOptionsMenu(menu);
		}
		return true;
	}
     	
	@Override
	protected void onResume() {
		super.onResume();
		// Sets the flag again so a later onConnected asks for location updates.
		requestingUpdates = true;
		boolean servicesConnected = false;
		int resultCode = com.google.android.gms.common.GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS) {
			Log.d("Location Updates",
					"Google Play services is available.");
			servicesConnected = true;
		} else {
			showPlayServicesError(resultCode);
		}
		
		if (servicesConnected) {
			// Registers for push messages only when Play services is available.
			GcmRegistrar.register(getApplicationContext());	    
		}
		
		// Removing first keeps only one pending copy of the runnable when onResume runs again.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, 0);		
	}
	
	@Override
	public boolean onShareTargetSelected(final ShareActionProvider source,
			final Intent intent) {
		// start the activity that the user selected
		startActivity(intent);
		return true;
	} 	
     	
	@Override
	protected void onStart() {
		super.onStart();
		mapView.onStart();
		locationClient.connect();
	}
	/**
	 * Updates are removed only while connected, because the client must be connected for that
	 * call.
	 */
	@Override
	protected void onStop() {
		if (locationClient.isConnected()) {
			locationClient.removeLocationUpdates(this);
		}
		locationClient.disconnect();
		super.onStop();
		mapView.onStop();
	}
	 
}
