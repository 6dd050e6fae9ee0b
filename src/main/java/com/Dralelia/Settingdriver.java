/*
 * Driver's first settings form. onCreate copies the firstname, lastname and driverid extras into
 * static fields and AppState, binds the views and fills the cab type spinner. Submit checks that a
 * real cab type is chosen and that the phone field has at least ten characters. It then requires a
 * network connection before inserting a driversettingdetail row into the local database. Finally
 * it starts SaveTaxiInfoTask with a progress dialog and opens Driverhomepage with the name and id
 * extras. Tapping the layout background only hides the soft keyboard.
 */
package com.Dralelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

public class Settingdriver extends SherlockActivity implements View.OnClickListener {

	private Button submitButton;
	
	String notes="";
	Spinner cabTypeSpinner;
	
	EditText taxiNumberInput;
	
	EditText phoneNumberInput;
	
	RadioButton creditCardYesRadio;
	
	RadioButton creditCardNoRadio;
	
	private LinearLayout settingLayout;
	
	SQLiteDatabase database;
	
	/**
	 * "Select" is a placeholder entry at position 0, and onClick treats it as no choice made.
	 */
	String[] cabTypes = {"Select","Regular Cab","Van"};

	/**
	 * These statics are shared by every instance. When onCreate sees no extras, the values from
	 * the last launch that had them remain in use.
	 */
	static String driverIdIntent="";
	
	static String pendingStatus="";
	
	static String driverFirstName="";
	
	static String driverLastName="";
	
	@Override
	public void onClick(View v) {
		Intent i=new Intent();
		int flag;
		
		switch(v.getId())
		{
		case(R.id.submit):
			
			// Both checks always run and set the same flag, so a missing cab type and a bad phone
			// number are reported together.
			flag=0;
			
			if(cabTypeSpinner.getSelectedItem().equals("Select"))
			{
				flag=1;
				Toast.makeText(this.getApplicationContext(),"Must be select cab type!!",Toast.LENGTH_SHORT).show();
			}
			
			// Length below 10 rejects short input; for example "98765" has 5 characters and gets
			// the error.
			if((phoneNumberInput.getText().toString().equals("")||phoneNumberInput.getText().length()<10))
			{
				phoneNumberInput.setError("Invalid Phone Number");
				flag=1;
			}
			if(flag==0)
			{
				ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				
				boolean isConnected = activeNetwork != null &&
				                      activeNetwork.isConnectedOrConnecting();

				if(isConnected)
				{
					try
					{
						// Opening is wrapped on its own. If it fails, the insert below fails too
						// and is caught by the second try, but the progress dialog and navigation
						// still run.
						database=openOrCreateDatabase("dralelia.db",SQLiteDatabase.CREATE_IF_NECESSARY,null);
						database.setVersion(1);
				        database.setLocale(Locale.getDefault());
				        database.setLockingEnabled(true);
				        database.execSQL("create table if not exists driversettingdetail(driver_id text,cabtype text,taxino text,phoneno text,creditcard text)");
				        
				        
					}catch(Exception e){}
					
					try
					{
						String str="";
						
						// Stored as "1" for yes and "0" for no; if neither radio is checked the
						// column gets an empty string.
						if(creditCardYesRadio.isChecked())
						str="1";
						
						if(creditCardNoRadio.isChecked())
						str="0";
						
						ContentValues cv=new ContentValues();
						cv.put("driver_id", driverIdIntent);
						cv.put("cabtype", String.valueOf(cabTypeSpinner.getSelectedItem()));
						cv.put("taxino", taxiNumberInput.getText().toString());
						cv.put("phoneno", phoneNumberInput.getText().toString());
						cv.put("creditcard", str);
						// Each successful submit inserts a new row without looking for an existing
						// one for this driver id.
						database.insert("driversettingdetail",null,cv);
						database.close();
					}catch(Exception e){}				
					ProgressDialog progress = new ProgressDialog(Settingdriver.this);
				    progress.setMessage("Please wait... ");
				    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				    progress.show();
					// The worker thread is started and the activity moves on right away, without
					// waiting for the task's result.
					new Thread(new SaveTaxiInfoTask( this,progress)).start();
				
					i.setClass(getApplicationContext(), Driverhomepage.class);
					i.putExtra("firstname",driverFirstName);
					i.putExtra("lastname",driverLastName);
					i.putExtra("driverid",driverIdIntent);
					startActivity(i);	
					
					this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				}
				else
				{
					Toast.makeText(getApplicationContext(),"Internet connetction not available",Toast.LENGTH_LONG).show();
				}	
							
			}
			else
			{
				// Shown whenever any validation check failed, in addition to the toast or field
				// error set above.
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setMessage("Please fill all mandatory fields");
				adb.setNegativeButton("OK", new SettingDriverCancelListener(this));
				adb.show();
			}
			break;
		case(R.id.setting):
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Tapping the settings layout outside the inputs closes the soft keyboard.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null)
		{
			// The extras also go into AppState, so other screens can read the driver's name and
			// id.
			driverFirstName = extras.getString("firstname");
			driverLastName = extras.getString("lastname");
			driverIdIntent=extras.getString("driverid");
			AppState.firstName = driverFirstName;
			AppState.lastName = driverLastName;
			AppState.driverId = driverIdIntent;
		}
		
		setContentView(R.layout.settingdriver);
		
		phoneNumberInput = (EditText)this.findViewById(R.id.phonenumber);
		
		settingLayout=(LinearLayout)this.findViewById(R.id.setting);
		
		submitButton=(Button)this.findViewById(R.id.submit);
		
		cabTypeSpinner=(Spinner)this.findViewById(R.id.cabtype);
		
		taxiNumberInput = (EditText)this.findViewById(R.id.taxinumber);
		
		creditCardYesRadio = (RadioButton)this.findViewById(R.id.yes);
		
		creditCardNoRadio = (RadioButton)this.findViewById(R.id.no);
		
		submitButton.setOnClickListener(this);
		
		settingLayout.setOnClickListener(this);
		
		// The adapter is built from cabTypes, so spinner positions match the array: 0 "Select", 1
		// "Regular Cab", 2 "Van".
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, cabTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		cabTypeSpinner.setAdapter(adapter);
	}

}
