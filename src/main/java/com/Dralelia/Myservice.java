package com.Dralelia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * Tracks the driver's location while working. It shows ongoing notification 777 once connected and
 * uploads each fix.
 */
public class Myservice extends Service implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	static String statusText = "";
	/**
	 * Set true in onCreate and false at the end of onDestroy. It is static so it can be read
	 * without a service instance.
	 */
	public static Boolean running  = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	private LocationRequest locationRequest;
	private LocationClient locationClient;
	
	@Override
	public void onCreate(){
		super.onCreate();
		running = true;
	    locationRequest = LocationRequest.create();
	    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	    // Requests a fix every 480000 ms (8 min). It still accepts fixes as often as every 30000
	    // ms (30 s) when they are available sooner.
	    locationRequest.setInterval(480000L);
	    locationRequest.setFastestInterval(30000L);
	    locationClient = new LocationClient(this, this, this);

	    
	}
	
	@Override
	public void onDestroy(){
		 // stop updates
	    if (locationClient.isConnected())
	    {
	      // Updates can only be removed while connected; disconnect below runs either way.
	      locationClient.removeLocationUpdates(this);
	    }
	    
	    // get rid of notification
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	    // 777 is the same id onConnected uses for the working notification.
	    mNotificationManager.cancel(777);
	    
	    locationClient.disconnect();
	    
		// StopWorkingTask runs on a new thread and is started before running turns false.
		new Thread(new StopWorkingTask(this)).start();
		
		
		running = false;
		super.onDestroy();
	}
	
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		// Every start request calls connect; onConnected follows asynchronously.
		locationClient.connect();
		super.onStart(intent, startId);
		
	}
	
	String pendingMessage = "";

	   /**
	    * Each fix starts its own thread, so uploads are not guaranteed to finish in order.
	    */
	   private void sendLocation(double latitude, double longitude)
	   {
	   // run the upload off the UI thread
	    new Thread(new LocationUploadTask(this , latitude , longitude)).start();
	  }

	  /**
	   * Called once the location client is connected: shows the ongoing notification,
	   * sends the last known location and requests location updates.
	   */
	  @Override
	  public final void onConnected()
	  {
		    NotificationCompat.Builder mBuilder =
		    	        new NotificationCompat.Builder(this.getApplicationContext())
		    	        .setSmallIcon(R.drawable.taxinotification)
		    	        .setContentTitle("Tap Your Taxi")
		    	        .setContentText("You are currently working!");

		    	
			Intent resultIntent = new Intent(this, Driverhomepage.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing Driverhomepage instead of stacking
			// another one.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(Driverhomepage.class);

			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent =
			        stackBuilder.getPendingIntent(
			            0,
			            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
			        );
			mBuilder.setContentIntent(resultPendingIntent);
			
			// Ongoing means the user cannot swipe it away; onDestroy cancels it.
			mBuilder.setOngoing(true);
			
			NotificationManager mNotificationManager =
			    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			// mID allows you to update the notification later on.
			int mId = 777;
			mNotificationManager.notify(mId, mBuilder.build());
			
		    if(locationClient == null)
		    {
		    	locationClient = new LocationClient(this,this,this);
		    }
		    
		    // get the last known location and send it
		    Location loc = locationClient.getLastLocation();
		    // getLastLocation returns null when no fix is cached. The first upload then waits for
		    // onLocationChanged.
		    if(loc != null)
		    	sendLocation(loc.getLatitude(),loc.getLongitude());
		    
		    locationClient.requestLocationUpdates(this.locationRequest, this);
	  }

	  /**
	   * Sends every new location.
	   */
	  @Override
	  public final void onLocationChanged(Location location)
	  {
	    sendLocation(location.getLatitude(),location.getLongitude());
	  }
	  

	  
	  @Override
	  public final void onConnectionFailed(com.google.android.gms.common.ConnectionResult result)
	  {
	         // The result is only queried; no resolution is started.
	         result.hasResolution();
	  }

	  /**
	   * Logs that the location service is unavailable.
	   */
	  @Override
	  public final void onDisconnected()
	  {
	    Log.e("TapYourTaxiService", "Error getting location service, please restart app");
	  }
	  
	  public final boolean isNetworkAvailable() {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

			// if no network is available networkInfo will be null
			// otherwise check if we are connected
			if (activeNetworkInfo != null
					&& activeNetworkInfo.isConnectedOrConnecting()) {
				return true;
			}

			return false;
		}	 
	  
}
