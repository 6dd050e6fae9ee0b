/*
 * Trip screen shared by drivers (AppState.userType "D") and customers ("C"), with its labels and
 * two buttons set for each role. On start, the driver path loads a stored driver id from the local
 * SQLite file when none is held in memory. It then either shows a cancellation notice or fetches
 * the trip in the background. The customer path fetches driver details instead. Button taps start
 * further tasks, each run on a new thread with a spinner dialog handed to it. Trip data passes
 * through static strings here and shared fields on AppState and AppGlobals, so the order in which
 * those fields are set matters.
 */
package com.Dralelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

public class Acceptpage
  extends SherlockActivity
  implements View.OnClickListener
{
  private TextView screenDetailView;
  private TextView firstNameView;
  private TextView lastNameView;
  private TextView phoneNoView;
  SQLiteDatabase database;
  Button acceptButton;
  Button cancelButton;
  /**
   * This class only reads these three statics, and they start empty. It shows them in the
   * cancelled view and copies them into AppState on accept or reject.
   */
  static String pickupAddress = "";
  static String phoneNumber = "";
  static String customerMessage = "";
  TextView messageView;
  TextView pickupView;
  TextView phoneView;
  TextView customerMessageView;
  String statusText = "";
  int retryCount = 0;
  String tripStatus = "";
  String tripNote = "";
  int online = 0;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.acceptpage);
    this.messageView = ((TextView)findViewById(R.id.message));
    this.pickupView = ((TextView)findViewById(R.id.pickmeat));
    this.phoneView = ((TextView)findViewById(R.id.phoneno));
    this.customerMessageView = ((TextView)findViewById(R.id.customermessage));
    this.screenDetailView = ((TextView)findViewById(R.id.screendetail));
    this.screenDetailView.setText("");
    this.firstNameView = ((TextView)findViewById(R.id.text1));
    this.lastNameView = ((TextView)findViewById(R.id.text2));
    this.phoneNoView = ((TextView)findViewById(R.id.text3));
    this.acceptButton = ((Button)findViewById(R.id.accept));
    this.cancelButton = ((Button)findViewById(R.id.cancel));
    this.acceptButton.setOnClickListener(this);
    this.cancelButton.setOnClickListener(this);
    this.customerMessageView.setOnClickListener(this);
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    // Each role check is a plain equals, so a value other than D or C leaves the labels as laid
    // out.
    if (AppState.userType.equals("D"))
    {
      // An empty driverId means it has not been loaded yet. It is taken from the first row of
      // driversettingdetail, and it stays empty when there is no row.
      if (AppGlobals.driverId.equals(""))
      {
        try
        {
          this.database = openOrCreateDatabase("dralelia.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
          this.database.setVersion(1);
          this.database.setLocale(Locale.getDefault());
          this.database.setLockingEnabled(true);
          // Creating the table first means the select returns no rows on a fresh install instead
          // of failing. Any exception in this block is swallowed, which leaves driverId empty.
          this.database.execSQL("create table if not exists driversettingdetail(driver_id text,cabtype text,taxino text,phoneno text,creditcard text)");
          Cursor cursor = this.database.rawQuery("select * from driversettingdetail", null);
          if (cursor.moveToFirst())
          {
            AppGlobals.driverId = cursor.getString(0);
          }
          cursor.close();
        }
        catch (Exception ex) {}
      }
      // A pending cancel flag takes priority over fetching. The AppState trip fields and the
      // current request are wiped, the flag is consumed, and Accept is hidden so only Back
      // remains.
      if (AppState.cancelRequest.equals("cancel"))
      {
        AppState.currentTripAddress = "";
        AppState.currentTripPhone = "";
        AppState.currentTripMessage = "";
        AppGlobals.currentRequest = "";
        AppState.cancelRequest = "";
        this.screenDetailView.setText("Customer Information");
        this.acceptButton.setVisibility(View.INVISIBLE);
        this.cancelButton.setText("Back");
        // These lines read the class statics, not the AppState fields cleared above, so the
        // cancelled trip can still be shown.
        this.pickupView.setText(pickupAddress);
        this.phoneView.setText(phoneNumber);
        this.customerMessageView.setText(customerMessage);
        this.messageView.setTextColor(Color.RED);
        this.messageView.setText("This Customer has cancelled the Taxi");
      }
      else
      {
        this.screenDetailView.setText("Customer Information");
        this.acceptButton.setText("Accept");
        this.cancelButton.setText("Reject");
        // With no connection only a toast appears, and the trip is not fetched.
        if (isNetworkAvailable())
        {
          ProgressDialog progressDialog = new ProgressDialog(this);
          progressDialog.setMessage("Please wait... ");
          progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          progressDialog.show();
          // The dialog is passed to the task, which runs off the UI thread.
          new Thread(new TripCheckTask(this, progressDialog)).start();
        }
        else
        {
          Toast.makeText(getApplicationContext(),
                  "Internet connection not available", Toast.LENGTH_LONG).show();
        }
      }
    }
    if (AppState.userType.equals("C"))
    {
      this.screenDetailView.setText("Driver Information");
      this.acceptButton.setText("Track Driver");
      this.cancelButton.setText("Cancel Taxi");
      this.firstNameView.setText("First Name : ");
      this.lastNameView.setText("Last Name : ");
      this.phoneNoView.setText("Phone No : ");
      // The flag is set before the fetch starts, so it is already in place when the task runs.
      AppGlobals.acceptPageFlag = "1";
      if (isNetworkAvailable())
      {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait... ");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        new Thread(new DriverDetailsTask(this, progressDialog)).start();
      }
      else
      {
        Toast.makeText(getApplicationContext(),
                "Internet connection not available", Toast.LENGTH_LONG).show();
      }
    }
  }
  
  /**
   * Shows a spinner and runs AcceptpageInternetCheckTask on a new thread. The customer's Track
   * Driver and Back taps both use it, and it makes no connectivity check first.
   */
  private void startCustomerRequest() {
    ProgressDialog progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("Please wait... ");
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.show();
    new Thread(new AcceptpageInternetCheckTask(this, progressDialog)).start();
  }

  /**
   * A network that is still connecting counts as available. A null active network means none.
   */
  public final boolean isNetworkAvailable() {
    NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(
            Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
      return false;
    }
    return true;
  }
  
  /**
   * Opens logo without calling super, so this activity is not finished and stays on the back
   * stack.
   */
  @Override
  public void onBackPressed()
  {
    startActivity(new Intent(this, logo.class));
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.customermessage: 
      // Only customers get the call dialog; a driver's tap here does nothing.
      if (AppState.userType.equals("C"))
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog text is the static phoneNumber, which this class never sets.
        builder.setMessage(phoneNumber);
        builder.setPositiveButton("Call", new CallOnClickListener(
				this));
        builder.setNegativeButton("Cancel", new AcceptCancelListener(
				this));
        builder.show();
      }
      break;
    case R.id.accept: 
        if (AppState.userType.equals("D")) {
    if (isNetworkAvailable()) {
      ProgressDialog pickupCheckDialog = new ProgressDialog(this);
      pickupCheckDialog.setMessage("Please wait... ");
      pickupCheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      pickupCheckDialog.show();
      new Thread(new AcceptTripTask(this, pickupCheckDialog)).start();
      // The buttons and AppState trip fields change right after the thread starts, without waiting
      // for its result. The screen becomes Back-only whatever the task does.
      AppState.cancelRequest = "";
      cancelButton.setText("Back");
      acceptButton.setVisibility(View.INVISIBLE);
      AppState.currentTripAddress = pickupAddress;
      AppState.currentTripPhone = phoneNumber;
      AppState.currentTripMessage = customerMessage;
    } else {
      Toast.makeText(getApplicationContext(),
              "Internet connection not available", Toast.LENGTH_LONG).show();
    }
        }

    // Both role checks sit in this case, but the userType guard lets only the matching one run.
    if (AppState.userType.equals("C")) {
      SessionData.driverStatus = "1";
      AppGlobals.acceptPageFlag = "1";
      startCustomerRequest();
    }
    break;
    case R.id.cancel:
        if (AppState.userType.equals("D")) {
          // The button's label holds the state: "Back" means the trip is already settled, so the
          // tap goes to Driverhomepage; any other label means a reject.
          if (cancelButton.getText().toString().equals("Back")) {
            Intent i = new Intent();
            i.setClass(this, Driverhomepage.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
          } else {
            // The label changes before the task runs, so a second tap navigates home instead of
            // rejecting again.
            cancelButton.setText("Back");
            ProgressDialog pickupCheckDialog = new ProgressDialog(this);
            pickupCheckDialog.setMessage("Please wait... ");
            pickupCheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pickupCheckDialog.show();
            new Thread(new RejectTripTask(this, pickupCheckDialog)).start();
            // The rejected trip is copied into AppState's cancelled fields, and the current
            // request is cleared.
            AppState.cancelledTripAddress = pickupAddress;
            AppState.cancelledTripPhone = phoneNumber;
            AppState.cancelledTripMessage = customerMessage;
            acceptButton.setVisibility(View.INVISIBLE);
            AppGlobals.currentRequest = "";
          }
        }
        if (AppState.userType.equals("C")) {
          // For customers, Back re-runs the same task as Track Driver. Otherwise the tap asks for
          // confirmation before cancelling the taxi.
          if (cancelButton.getText().toString().equals("Back")) {
            startCustomerRequest();
          } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    this);
            alertDialog.setMessage("Would you like to cancel the taxi");
            alertDialog.setPositiveButton("Yes", new ResetOnClickListener(
									this));
            alertDialog.setNegativeButton("No", new KeepTaxiListener(
									this));
            alertDialog.show();
          }
        }
        break;
    default:
      break;
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is KEYCODE_BACK. It clears the cancel flag before opening logo, and returning
    // true consumes the key. Other keys return false without calling super.
    if (keyCode == 4)
    {
      AppState.cancelRequest = "";
      startActivity(new Intent(this, logo.class));
      return true;
    }
    return false;
  }
  

  /**
   * Public entry that shows a spinner and runs CancelTaxiTask on a new thread; nothing in this
   * class calls it.
   */
  public final void startDriverRequest() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait... ");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		new Thread(new CancelTaxiTask(this, progressDialog))
				.start();
	}
}
