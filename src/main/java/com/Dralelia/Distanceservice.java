/*
 * Watches the cab's location and alerts the driver once it reaches the pickup point. onCreate
 * builds a high-accuracy request and a LocationClient, and onStart connects the client.
 * onConnected checks the last known fix and then asks for updates every 60 seconds, at most every
 * 10. Each fix goes through checkProximity, which compares it with the pickup coordinates stored
 * in AppState. When the cab is close enough, it sets AppState.pickupState to "3", posts a
 * notification that opens Driverhomepage and stops the service, and onDestroy then removes updates
 * and disconnects.
 */
package com.Dralelia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class Distanceservice extends Service implements ConnectionCallbacks,OnConnectionFailedListener,LocationListener
{	
	//Location Client Object
	private LocationClient locationClient;
	//Location Request Object
	private LocationRequest locationRequest;
	private NotificationManager notificationManager;
	private Notification notification;
	
	
	@Override
	public IBinder onBind(Intent arg0){
		
		// Binding returns null, so this service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate(){
		
		super.onCreate();
		
		locationRequest=LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(60000L);
        locationRequest.setFastestInterval(10000L);
        locationClient = new LocationClient(this, this, this);
        
	}
	
	@Override
	public void onDestroy(){
		// Updates are removed only while connected, but disconnect is called either way.
		if(locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
        }
        locationClient.disconnect();
		
		super.onDestroy();
	}
	

	@Override
	public void onStart(Intent intent, int startid){
		
		// Each start command connects the client again, and the location work begins in
		// onConnected.
		locationClient.connect();
        super.onStart(intent, startid);
		
	}
	
	private static double toRadians(double n) {
        return n * Math.PI / 180.0;
    }
	
	// Notifies the driver and stops the service once the cab is close to the pickup point
	private void checkProximity(double cabLat,double cabLong)
	{
		   // The pickup coordinates must be decimal strings in AppState, and they are parsed again
		   // on each fix.
		   double pickupLat=Double.valueOf(AppState.pickupLatitude);
		   double pickupLng=Double.valueOf(AppState.pickupLongitude);
		
		   double cabLat1=cabLat;
		   double cabLng1=cabLong;
		  
		   
		    // Spherical law of cosines: the acos of this value is the central angle between the
		    // two points. The angle is turned into degrees, multiplied by 60 nautical miles per
		    // degree and 1.1515 miles per nautical mile, and then multiplied by 1000. For example,
		    // 0.001 degrees of latitude gives 0.06 nautical miles, about 0.069 miles, so 69 here.
		    double dist = Math.sin(toRadians(cabLat1)) * Math.sin(toRadians(pickupLat)) + Math.cos(toRadians(cabLat1)) * Math.cos(toRadians(pickupLat)) * Math.cos(toRadians(cabLng1 - pickupLng));
		    dist = Math.acos(dist);
		    dist = dist * 180.0 / Math.PI;
		    dist = dist * 60 * 1.1515;
		    dist = dist *1000; 
		    
		    // Values under 50, that is 50 thousandths of a mile, count as arrival.
		    if(dist<50)
		    {		
		    	AppState.pickupState="3";
		    	
		    	notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				
		    	notification = new Notification(R.drawable.taxinotification, "Ensure the pickup", System.currentTimeMillis());        

		    	Context context = getApplicationContext();

		    	Intent notificationIntent = new Intent(this, Driverhomepage.class);

		    	PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

		    	notification.defaults|=Notification.DEFAULT_SOUND;
		    	notification.flags|=Notification.FLAG_AUTO_CANCEL;

		    	notification.setLatestEventInfo(context, "Tap Your Taxi", "Ensure the Pickup", intent); 

		    	// The notification id is fixed at 1, so a second post replaces the first instead
		    	// of adding another.
		    	notificationManager.notify(1, notification);
		    	
		    	// Stopping the service leads to onDestroy, which removes the location updates.
		    	stopSelf();
		    	
		  }
	}

	@Override
	public void onConnected()
	{
		if(locationClient==null)
		{
		locationClient=new LocationClient(this,this,this);
		}
		
		// The last known fix can be null, in which case only the update request below is made.
		Location currentLocation=locationClient.getLastLocation();
		
		if(currentLocation!=null)
		{
			double cabLat=currentLocation.getLatitude();
		    double cabLng=currentLocation.getLongitude();
		    
		    checkProximity(cabLat,cabLng);
		}
		
		locationClient.requestLocationUpdates(locationRequest, this);
		
		
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		double cabLat=location.getLatitude();
	    double cabLng=location.getLongitude();
	    
	    checkProximity(cabLat,cabLng);
	    
	    
	}

	@Override
	public void onDisconnected() {
		
		Log.e("TapYourTaxiService","Error getting location service, please restart app");

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		connectionResult.hasResolution();

	}

}
