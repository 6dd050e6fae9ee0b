/*
 * Collects the customer's feedback after a trip and sends it from background threads. onCreate
 * first clears the pending trip, driver and request text in AppState and wires the submit and
 * cancel buttons. It then runs a CreditCardCheckTask behind a spinner straight away. Submit runs a
 * RatingSubmitTask only when a network is up and otherwise shows a toast. Cancel runs an
 * InternetCheckTask without a network check of its own. showThanksDialog gives the tasks an OK
 * dialog that calls RatingDialogListener.
 */
package com.Dralelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

public class Customerrating extends SherlockActivity implements OnClickListener
{
	TextView txtTestView;
	private  Button submitButton;
	private Button cancelButton;
	RadioButton goodButton;
	RadioButton badButton;
	RadioButton onTimeYesButton;
	RadioButton onTimeNoButton;
	RadioButton creditCardYesButton;
	RadioButton creditCardNoButton;
	String creditCardAnswer="";
	int online=0;
	String ratingSaved="true";

	public final void showThanksDialog()
	{
	       AlertDialog.Builder parentAlertBuilder = new AlertDialog.Builder(Customerrating.this);
	       parentAlertBuilder.setMessage("Thanks for Your feedback!");
	       // OK is the only button, and it calls RatingDialogListener with this activity.
	       parentAlertBuilder.setNegativeButton("OK",
	       new RatingDialogListener(Customerrating.this));
	       parentAlertBuilder.show();
	}
	
	@Override
	public void onClick(View v)
	{	
		switch(v.getId())
		{
		case R.id.submit:
			
			if(isNetworkAvailable())
			{
			ProgressDialog progress=new ProgressDialog(this);
			progress.setMessage("Please wait... ");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
		    
			// Both the activity and the visible spinner go to the task, and this method never
			// dismisses the spinner.
			Runnable runnable = new RatingSubmitTask(Customerrating.this,progress);
			Thread thread = new Thread(runnable);
			thread.start();
			}	
			else
			{
			 Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.cancel:
			// Unlike submit, this path starts its work without calling isNetworkAvailable first.
			showProgressAndSend();
			break;
		
		}
	}
	
	
    public final boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager=(ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo=connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, and a network that is still connecting
        // counts as available.
        return(activeNetInfo!=null && activeNetInfo.isConnectedOrConnecting());
    }
    
    public final void showProgressAndSend()
    {
    	ProgressDialog progress=new ProgressDialog(this);
		progress.setMessage("Please wait... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		
		Runnable runnable = new InternetCheckTask(Customerrating.this,progress);
		Thread thread = new Thread(runnable);
		thread.start();
	
    }


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 
		 // Clears the pending trip, driver and request text before any view is built, so those
		 // shared values are empty as soon as this screen is created.
		 AppState.pendingTripInfo="";
		 AppState.pendingDriverInfo="";
		 AppState.pendingRequestInfo="";
		 
		 
		 setContentView(R.layout.customerrating);
			
		 getSupportActionBar().setTitle("Feedback");
		 
		 goodButton=(RadioButton) findViewById(R.id.good);
		 badButton=(RadioButton) findViewById(R.id.bad);
		 
		 onTimeYesButton=(RadioButton) findViewById(R.id.ontimeyes);
		 onTimeNoButton=(RadioButton) findViewById(R.id.ontimeno);
		 
		 creditCardYesButton=(RadioButton) findViewById(R.id.creditcardyes);
		 creditCardNoButton=(RadioButton) findViewById(R.id.creditcardno);
		 
		 submitButton =(Button)findViewById(R.id.submit);
		 cancelButton =(Button)findViewById(R.id.cancel);
		 
		 txtTestView=(TextView) findViewById(R.id.txttest);
		
		 submitButton.setOnClickListener(this);
		 cancelButton.setOnClickListener(this);
		 
			// A spinner is shown and a CreditCardCheckTask starts on every creation, before the
			// user touches anything.
			ProgressDialog progress=new ProgressDialog(this);
			progress.setMessage("Please wait... ");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
			
			Runnable runnable = new CreditCardCheckTask(Customerrating.this,progress);
			Thread thread = new Thread(runnable);
			thread.start();
		
	}
}
