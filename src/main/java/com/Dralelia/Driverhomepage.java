/*
 * Driver home screen: shows the driver's name, trip text and rating, and routes taps to the work
 * service, pickup confirmation, trip details and settings. Much of its behaviour is driven by
 * string flags in AppState. A pickupState of "1" starts Distanceservice on start, and "3" (set by
 * that service near the pickup) becomes "2" and asks the driver to confirm. Only "2" lets the
 * pickups button confirm. onStart also stops Feedbackservice when flagged and, with a network,
 * loads details on a DriverHomeDetailsFetcher thread. Google Play services is checked before the
 * work service is toggled and before GCM registration.
 */
package com.Dralelia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class Driverhomepage extends SherlockFragmentActivity implements OnClickListener
{
	
	private TextView firstNameView;
	private TextView lastNameView;
	TextView tripView;
	RatingBar ratingBar;
	private TextView privacyPolicyView;
	private Button checkCancelTripButton;
	private Button checkCurrentTripButton;
	private Button pickupsButton;
	private Button toggleWorkButton;
	private Dialog playServicesDialog;
	int spareCount=0;
	/**
	 * These fields are static, so the name, id, trip text and rating outlive this instance.
	 * ratingText must stay parseable as a float, because onCreate reads it with Float.valueOf.
	 */
	static String firstName="";
	static String driverId="";
	static String lastName="";
	static String tripStatus="";
	static String ratingText="0";
	private Context appContext;
	StringBuilder spareBuilder=new StringBuilder();
	
	
	
	private void openSettings() {
		
		Intent i=new Intent();
		i.setClass(Driverhomepage.this,Settingdriverhomescreen.class);
		// Passes the current static driverId, which onResume refreshes from AppState.
		i.putExtra("driverid", driverId);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		
	}

	private void showDataNotAvailable() 
	{
	    AlertDialog.Builder parentAlertBuilder = new AlertDialog.Builder(Driverhomepage.this);
	    parentAlertBuilder.setMessage("Data Not Available");
	    parentAlertBuilder.setNegativeButton("OK",
	    new HomeDialogDismissListener(Driverhomepage.this));
	    parentAlertBuilder.show();
	}
	
	private void showPickupConfirm()
	{
		AlertDialog.Builder parentAlertBuilder = new AlertDialog.Builder(Driverhomepage.this);
	    parentAlertBuilder.setMessage("Confirm Pickup");
	    parentAlertBuilder.setPositiveButton("Picked Up",
	    new HomeFeedbackClickListener(Driverhomepage.this));
	    parentAlertBuilder.setNegativeButton("No Show",
	    new NoShowDialogListener(Driverhomepage.this));
	    parentAlertBuilder.show();
		
	}
	
	private boolean checkPlayServices()
	{
		int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if (ConnectionResult.SUCCESS == connectionStatusCode) {
			Log.d("Location Updates", "Google Play services is available.");
			return true;
		}
		else
		{
			  // Only one error dialog is shown at a time: a new one is built only when none exists
			  // or the last one is no longer showing.
			  if(playServicesDialog==null || !playServicesDialog.isShowing())
			  {
				  playServicesDialog=GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, this, 9000);
				  if(playServicesDialog!=null)
				  {
					// Wrapping the dialog in a DialogHolderFragment lets the support fragment
					// manager show it.
					DialogHolderFragment playServicesFragment = new DialogHolderFragment();
					playServicesFragment.setDialog(playServicesDialog);
		            playServicesFragment.show(getSupportFragmentManager(), "Location Updates");
				  }
			  }
		      return false;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back sends the user to the device home screen instead of finishing this activity.
		Intent intent=new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{		
		Intent i=new Intent();
		
		switch(v.getId())
		{
			
			case R.id.togglework:
				
				if(checkPlayServices())
				{
					// Myservice.running decides the action: when not running, Myservice is
					// started, and when running, it is stopped. The button label is then set to
					// the next action.
					if(!Myservice.running)
					{
						i=new Intent(getApplicationContext(),Myservice.class);
						startService(i);
						toggleWorkButton.setText(R.string.stopwork);
					}
					else
					{
						i=new Intent(getApplicationContext(),Myservice.class);
						stopService(i);
					    toggleWorkButton.setText(R.string.startwork);
					}
				}
				
			break;
			
			case R.id.pickups:
				
				// Only pickupState "2" allows confirming a pickup, and any other state shows
				// "Pickup Not Available".
				if(AppState.pickupState.equals("2"))
				{
					showPickupConfirm();
				}
				 
				else
				{
					
					AlertDialog.Builder parentAlertBuilder = new AlertDialog.Builder(Driverhomepage.this);
					parentAlertBuilder.setMessage("Pickup Not Available");
					parentAlertBuilder.setPositiveButton("Ok",
					new HomeDialogCancelListener(Driverhomepage.this));
					parentAlertBuilder.show();
					
				}
				break;
				
			case R.id.checkcurrenttrip:
				// A current trip takes priority. If there is none, a pending accept request opens
				// Acceptpage, otherwise "Data Not Available" is shown.
				if(!(AppState.currentTripAddress.equals("")))
				{
					i.setClass(this,Drivercurrent.class);
					startActivity(i);
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				}
				else
				{
					if(!AppState.pendingAcceptRequest.equals(""))
					{
						// The request is cleared before launching, so a second tap finds no
						// request and shows "Data Not Available".
						AppState.pendingAcceptRequest="";
						startActivity(new Intent(Driverhomepage.this,Acceptpage.class));
					}
					else
					{
						showDataNotAvailable();
					}
				}
				break;
				
			case R.id.checkcanceltrip:
				if(!(AppState.cancelledTripAddress.equals("")))
				 {
				     i.setClass(this,Drivercancel.class);
				     startActivity(i);
				     overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
					}
				 
				 else
				 {
				 showDataNotAvailable();
			 	 }
				 break;	
				 
			case R.id.privacypolicy:
				i=new Intent(this,PrivacyPolicy.class);
				startActivity(i);
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				break;	 
			}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driverhomepage);
		
		appContext=getApplicationContext();
		
		// The AppState values are defaults, and extras from the launching intent replace them; a
		// missing key there gives null.
		firstName=AppState.firstName;
		lastName=AppState.lastName;
		driverId=AppState.driverId;
		
		Bundle b=getIntent().getExtras();
	     if(b!=null)
	     {
	    	 firstName=b.getString("firstname");
	         lastName=b.getString("lastname");
	         driverId=b.getString("driverid");
	     }
		
		toggleWorkButton=(Button) findViewById(R.id.togglework);
		firstNameView=(TextView) findViewById(R.id.firstname);
		lastNameView=(TextView) findViewById(R.id.lastname);
		tripView=(TextView) findViewById(R.id.trip);
		ratingBar=(RatingBar) findViewById(R.id.rating);
		checkCurrentTripButton=(Button) findViewById(R.id.checkcurrenttrip);
		checkCancelTripButton=(Button) findViewById(R.id.checkcanceltrip);
		pickupsButton=(Button) findViewById(R.id.pickups);
		privacyPolicyView=(TextView) findViewById(R.id.privacypolicy);
		
		//this is for underlining the text
		privacyPolicyView.setPaintFlags(privacyPolicyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		firstNameView.setText(firstName);
		lastNameView.setText(lastName);
		tripView.setTextColor(Color.GREEN);
		tripView.setText(tripStatus);
		
		// Float.valueOf throws on text that is not a number, and the initial "0" gives zero stars.
		float f=Float.valueOf(ratingText);
		ratingBar.setRating(f);
		
		toggleWorkButton.setOnClickListener(this);
		checkCancelTripButton.setOnClickListener(this);
		checkCurrentTripButton.setOnClickListener(this);
		pickupsButton.setOnClickListener(this);
		privacyPolicyView.setOnClickListener(this);
		
		// The label is set to match whether Myservice is running when the screen is built.
		if(Myservice.running)
		{
			toggleWorkButton.setText(R.string.stopwork);
		}
		else
		{
			toggleWorkButton.setText(R.string.startwork);
		}
		
		if(checkPlayServices())
		{
			// Registration is attempted only when Play services is available; otherwise
			// checkPlayServices has already shown its error dialog and the failure is logged.
			GcmRegistrar.register(getApplicationContext());
		}
		else
		{
			Log.e("TAXIDRIVER", "No valid Google Play Services APK found.");
		}
		
	}
	
	 @Override
	   public boolean onCreateOptionsMenu(Menu menu)
	   {
	        getSupportMenuInflater().inflate(R.menu.driverview, menu);
	        return true;
	   }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	
       // Back launches the home screen but does not return, so control falls through to the menu
       // check and false is returned.
       if (keyCode==KeyEvent.KEYCODE_BACK)
        {
            Intent intent=new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
           }
       
       if ((keyCode == KeyEvent.KEYCODE_MENU)) 
	    {
	        // The menu key opens settings and returns true, consuming the key.
	        openSettings();
	        return true;
	    } 
       
        return false;
      }
	
	@Override
	   public boolean onOptionsItemSelected(MenuItem item) 
	   {
	      switch (item.getItemId())
	      {
	         case R.id.menu_item_settings:
	        	 openSettings();
	            return true;
	         default:
	            return super.onOptionsItemSelected(item);
	      }
	   }

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(checkPlayServices())
		{
			GcmRegistrar.register(getApplicationContext());
		}
		else
		{
			Log.e("TAXIDRIVER", "No valid Google Play Services APK found.");
		}
		
		// Picks up a driver id that AppState may have changed while this screen was in the
		// background.
		driverId = AppState.driverId;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Disabled so the rating bar only displays the value and the driver cannot change it.
		ratingBar.setEnabled(false);
		
		// pickupState "1" starts proximity tracking. "3" means Distanceservice reached the pickup,
		// so the state moves to "2", the driver is asked to confirm, and the service is stopped.
		if(AppState.pickupState.equals("1"))
		 {
			 startService(new Intent(this,Distanceservice.class));
		 }
		 else if(AppState.pickupState.equals("3"))
		 {
			 AppState.pickupState="2";
			 showPickupConfirm();
			 stopService(new Intent(this,Distanceservice.class));
		 }
		
		if(AppState.feedbackServiceFlag.equals("1"))
		{
			 // The flag is cleared after stopping, so this runs once each time the flag is set.
			 Intent i=new Intent(this,Feedbackservice.class);
			 stopService(i);
			 AppState.feedbackServiceFlag="";
		}
		
		
		ConnectivityManager cmgr=(ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo niObj=cmgr.getActiveNetworkInfo();
		boolean isConnected=(niObj!=null && niObj.isConnectedOrConnecting());
		
		if(isConnected)
		{
		// Details are fetched on a new thread on every start when a network is up, and the fetcher
		// receives this activity.
		Runnable runnable = new DriverHomeDetailsFetcher(this);
		Thread thread = new Thread(runnable);
		thread.start();
		}
		else
		{
		 Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_LONG).show();
		}
		
		AppState.homeScreenShown="1";
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
