/*
 * Shows a ride request for the customer to confirm and sends it from a background thread. onCreate
 * copies the pickup address, phone, message, customer id, cab type, radius, card choice and
 * coordinates from the launching intent's extras into static fields and the matching text views.
 * Tapping submit checks the network, shows a spinner and hands the activity and the dialog to a
 * TaxiRequestTask on a new thread. startCountdown and showMessageDialog let that work start a
 * WaitingCountdownTimer and show a result in an OK dialog. Cancel and the action-bar up arrow both
 * return to the Confirm screen.
 */
package com.Dralelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class Customerconfirmreport extends SherlockActivity implements OnClickListener{
	TextView statusView;
	private TextView pickupView;
	private TextView phoneView;
	private TextView messageView;
	private TextView cabTypeView;
	private TextView radiusView;
	private TextView paymentView;
	TextView timerView;
	Button submitButton;
	/**
	 * The request data lives in static fields, so it outlives this instance and keeps the last
	 * loaded values when a later launch carries no extras.
	 */
	static String address="";
	static String phone="";
	static String message="";
	static String customerId="";
	static String cabType="";
	static String radius="";
	static String creditCard="";
	String pendingText;
	static double latitude,longitude;
	String spareC="";
	String spareD="";
	String creditCardFlag="";
	String spareF="";
	String spareG="";
	String radiusMiles="";
	int requestResult=0;
	
	
	public final void startCountdown()
	{
		//Count down timer called
	     CountDownTimer countDownTimer = new WaitingCountdownTimer(this);
		countDownTimer.start();
	}
	
 
	public final void showMessageDialog(String result) {
		
		AlertDialog.Builder parentAlertBuilder = new AlertDialog.Builder(this);
	    parentAlertBuilder.setMessage(result);
	    parentAlertBuilder.setNegativeButton("OK",
	    new NotifyDialogListener(this,result));
	    
	
	    parentAlertBuilder.show(); 
		
	}


	@Override
	public void onClick(View v) {
		Intent i=new Intent();
		switch(v.getId())
		{
			case R.id.submit:	
				
				ConnectivityManager cmgr=(ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo niObj=cmgr.getActiveNetworkInfo();
				// A null active network means no connection, while a network that is still
				// connecting counts as available.
				boolean isConnected=(niObj!=null && niObj.isConnectedOrConnecting());
				
				if(isConnected)
				{
				// Clears the timer and status texts left from any earlier attempt before the new
				// request runs.
				timerView.setText("");
				statusView.setText("");
				
				ProgressDialog progress=new ProgressDialog(this);
				progress.setMessage("Please wait... ");
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.show();
				
				// The network work runs off the main thread. The spinner is passed to the task and
				// is not closed in this method.
				Runnable runnable = new TaxiRequestTask(this,progress);
				Thread thread = new Thread(runnable);
				thread.start();
				}
				else
				{
				 Toast.makeText(getApplicationContext(), "Internet Connection not available", Toast.LENGTH_LONG).show();
				}
				break;
				
			case R.id.cancel:	
										
				i.setClass(this,Confirm.class);
				this.startActivity(i);
				// Uses the same slide animation as the up arrow in onOptionsItemSelected.
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerconfirmreport);
		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Confirm");
		
		     pickupView=(TextView) findViewById(R.id.pickupmeat);
		     phoneView=(TextView) findViewById(R.id.phoneno);
		     messageView=(TextView) findViewById(R.id.messagefordriver);
		     timerView=(TextView) findViewById(R.id.Timer);
		     statusView=(TextView) findViewById(R.id.countdowntimer);
		     
		     cabTypeView=(TextView) findViewById(R.id.cabtype);
		     paymentView=(TextView) findViewById(R.id.paymentwithcreditcard);
		     radiusView=(TextView) findViewById(R.id.radius);
		     
		     
		     submitButton=(Button) findViewById(R.id.submit);
		     submitButton.setOnClickListener(this);
		     
		     
		     // With no extras, the static fields keep their earlier values and the views keep
		     // their layout text. If extras are present but a key is missing, the string value is
		     // null and the coordinate is 0.0.
		     Bundle b=getIntent().getExtras();
		     if(b!=null)
		     {
		    	address=b.getString("address");
		        phone=b.getString("phone");
		        message=b.getString("message");
		        customerId=b.getString("customerid");
		        cabType=b.getString("cabtypedata");
		        radius=b.getString("radiusdata");
		        creditCard=b.getString("creditcarddata");
		        latitude=b.getDouble("lat");
		        longitude=b.getDouble("lng");
		       
				pickupView.setText(address);
				phoneView.setText(phone);
				messageView.setText(message);
				cabTypeView.setText(cabType);
				radiusView.setText(radius);
				paymentView.setText(creditCard);
		     }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	   switch (item.getItemId())
	   {
	      case android.R.id.home:
	         Intent upIntent = new Intent(this, Confirm.class);
	         // CLEAR_TOP removes the activities above an existing Confirm in the task, so
	         // returning does not leave this screen on the back stack.
	         upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         startActivity(upIntent);
			 overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	         return true;
	      
	      default:
	         return super.onOptionsItemSelected(item);
	   }
	}

}
