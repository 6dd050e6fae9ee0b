/*
 * Driver settings screen reached from the home page. onCreate reads the driverid extra, opens the
 * local database through openDatabase and fills the form from the stored driversettingdetail row
 * for that driver. The back button needs a network connection. It writes the form back as an
 * update or insert, starts UpdateDriverInfoTask with a progress dialog, sets
 * AppState.settingsSaved and returns to Driverhomepage. Other buttons open dialogs for a recipient
 * phone number and a password change, or sign out by stopping Myservice and running LogoutTask.
 * Public helpers show a progress dialog with FetchAppContentTask or ChangePasswordTask, or show an
 * error dialog.
 */
package com.Dralelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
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
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

public class Settingdriverhomescreen extends SherlockActivity implements View.OnClickListener {

	Spinner cabTypeSpinner;
	
	/**
	 * Stored cabtype strings are mapped back to spinner positions through this list, e.g. "Van" to
	 * position 2.
	 */
	String[] cabTypes = {"Select","Regular Cab","Van"};
	
	EditText taxiNumberInput;
	
	EditText phoneNumberInput;
	
	RadioButton yesRadio;
	
	RadioButton noRadio;
	
	private Button changePasswordButton;
	
	private Button signOutButton;
	
	String notes="";
	
	private Button recipientButton;
	
	SQLiteDatabase database;
	
	private Button backButton;
	
	ArrayAdapter cabTypeAdapter;
	
	private LinearLayout settingLayout;

	/**
	 * Static, so when the screen is opened without a driverid extra it keeps the id from the
	 * previous launch.
	 */
	static String driverId = "";
	
	String driverIdText;
	
	int counter = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingdriverhomescreen);
		
		// Enabling the home/up affordance leads to onOptionsItemSelected, which returns to
		// Driverhomepage.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null)
		{
			driverId=extras.getString("driverid");
		}
		
		settingLayout=(LinearLayout)this.findViewById(R.id.setting);
		
		backButton=(Button)this.findViewById(R.id.back);
		
		recipientButton = (Button)this.findViewById(R.id.signupdriverpage);
		
		cabTypeSpinner=(Spinner)this.findViewById(R.id.cabtype);
		
		taxiNumberInput=(EditText)this.findViewById(R.id.taxinumber);
		
		phoneNumberInput=(EditText)this.findViewById(R.id.phonenumber);
		
		yesRadio=(RadioButton)this.findViewById(R.id.yes);
		
		noRadio=(RadioButton)this.findViewById(R.id.no);
		
		changePasswordButton=(Button)this.findViewById(R.id.changepassword);
		
		signOutButton=(Button)this.findViewById(R.id.signout);
		
		backButton.setOnClickListener(this);
		
		recipientButton.setOnClickListener(this);
		
		settingLayout.setOnClickListener(this);
		
		changePasswordButton.setOnClickListener(this);
		
		signOutButton.setOnClickListener(this);
		
		cabTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, cabTypes);
		cabTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		cabTypeSpinner.setAdapter(cabTypeAdapter);
		
		// If openDatabase fails it stays silent, and the rawQuery below then throws into the
		// surrounding catch, leaving the form empty.
		openDatabase();
		
		try
		{
			String sql="select * from driversettingdetail where driver_id=?";
			Cursor c=database.rawQuery(sql,new String[]{String.valueOf(driverId)});
			if(c.moveToFirst())
			{
				
				// Columns are read by index in create-table order: 1 cabtype, 2 taxino, 3 phoneno,
				// 4 creditcard. For example, a stored "Regular Cab" selects position 1.
				int spinnerPostion = cabTypeAdapter.getPosition(c.getString(1));
				
				cabTypeSpinner.setSelection(spinnerPostion);
				
				taxiNumberInput.setText(c.getString(2));
				
				phoneNumberInput.setText(c.getString(3));
				
				String creditCard=c.getString(4);
				
				// "1" checks yes and "0" checks no; any other stored value leaves both radios as
				// they were.
				if(creditCard.equals("1"))
				yesRadio.setChecked(true);
				
				if(creditCard.equals("0"))
				noRadio.setChecked(true);
			}
			c.close();
		}catch(Exception e){}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch(v.getId())
		{
		case(R.id.back):
			
			if(isNetworkAvailable())
			{
				// Reopening makes sure the table exists again before the read and write below.
				openDatabase();
				
				try
				{
					// Same encoding as in onCreate: "1" yes, "0" no, empty when neither radio is
					// checked.
					String cardCheck="";
					if(yesRadio.isChecked())
					cardCheck="1";
					
					if(noRadio.isChecked())
					cardCheck="0";
					
					// Works as an upsert. If a row for driverId exists, every matching row gets
					// the four settings columns overwritten; otherwise a new row is inserted with
					// the id.
					String sql="select driver_id from driversettingdetail where driver_id=?";
					Cursor c=database.rawQuery(sql,new String[]{String.valueOf(driverId)});
					if(c.moveToFirst())
					{
						ContentValues cv2=new ContentValues();
						cv2.put("cabtype", String.valueOf(cabTypeSpinner.getSelectedItem()));
						cv2.put("taxino", taxiNumberInput.getText().toString());
						cv2.put("phoneno", phoneNumberInput.getText().toString());
						cv2.put("creditcard", cardCheck);
						
						database.update("driversettingdetail", cv2, "driver_id=?", new String[]{driverId});
					}
					else
					{
						ContentValues cv=new ContentValues();
						cv.put("driver_id", driverId);
						cv.put("cabtype", String.valueOf(cabTypeSpinner.getSelectedItem()));
						cv.put("taxino", taxiNumberInput.getText().toString());
						cv.put("phoneno", phoneNumberInput.getText().toString());
						cv.put("creditcard", cardCheck);
						database.insert("driversettingdetail",null,cv);
					}
					c.close();
					
				}catch(Exception e){}
				
				ProgressDialog progress = new ProgressDialog(Settingdriverhomescreen.this);
			    progress.setMessage("Please wait... ");
			    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    progress.show();
				// The task runs in the background while settingsSaved is set and navigation
				// happens immediately, so both happen before the task finishes.
				new Thread(new UpdateDriverInfoTask(this ,progress)).start();
				
				AppState.settingsSaved = "yes";
			
				intent.setClass(getApplicationContext(), Driverhomepage.class);
			
				startActivity(intent);				
				
				this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
			else
			{
				Toast.makeText(getApplicationContext(),"Internet connection not available",Toast.LENGTH_LONG).show();
			}
			break;
			
		case(R.id.signupdriverpage):
			
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			
			// The field uses a phone keypad and is passed to PhoneNumberListener, which can read
			// it when Send is tapped.
			final EditText input = new EditText(this);
			
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			
			adb.setView(input);
			
			adb.setMessage("Enter the recipient's phone number:");
			adb.setPositiveButton("Send", new PhoneNumberListener(this, input));
			adb.setNegativeButton("Cancel", new HomeScreenCancelListener(this));
			adb.show();
			break;
		case(R.id.setting):
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		
		case(R.id.changepassword):
			
			AlertDialog.Builder adb1 = new AlertDialog.Builder(this);
			
        	LinearLayout lLayout = new LinearLayout(this);
        	 
		    lLayout.setOrientation(LinearLayout.VERTICAL);
		    
		    final EditText passwordInput = new EditText(this);
			
		    // Combining the text class with the password variation masks the typed characters.
		    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		    
		    passwordInput.setHint("Old Password");
		    
		    lLayout.addView(passwordInput);
		    
		    final EditText newPasswordInput = new EditText(this);
			
		    newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		    
		    newPasswordInput.setHint("New Password");
		    
			lLayout.addView(newPasswordInput);
			
			final EditText confirmPasswordInput = new EditText(this);
			
			confirmPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		    
			confirmPasswordInput.setHint("Confirm Password");
		    
			lLayout.addView(confirmPasswordInput);
		    
		    adb1.setView(lLayout);
		  
			// All three fields are handed to PasswordChangeListener, which reads their contents
			// only when Submit is tapped.
			adb1.setPositiveButton("Submit", new PasswordChangeListener(this, passwordInput, newPasswordInput, confirmPasswordInput));
			adb1.setNegativeButton("Cancel", new PasswordCancelListener(this));
			adb1.show();
			break;
		case(R.id.signout):
			if(isNetworkAvailable())
			{
				// Stopping Myservice runs its onDestroy, which removes location updates, cancels
				// notification 777 and starts StopWorkingTask, before LogoutTask starts.
				this.stopService(new Intent(this.getApplicationContext(),Myservice.class));
				counter = 0;
				ProgressDialog progress = new ProgressDialog(Settingdriverhomescreen.this);
			    progress.setMessage("Please wait... ");
			    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    progress.show();
			    new Thread(new LogoutTask(this,progress)).start();
			}
			else
			{
				Toast.makeText(getApplicationContext(),"Internet connection not available",Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the up button, opens Driverhomepage and is reported as handled.
		Intent intent = new Intent(this, Driverhomepage.class);
		startActivity(intent);
		return true;
	}
	
		/**
		 * Returns false when there is no active network (null info) or it is neither connected nor
		 * connecting.
		 */
		private boolean isNetworkAvailable() {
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
		
		/**
		 * The dialog created here is passed to FetchAppContentTask, which runs on a new thread.
		 */
		public final void showProgressDialog(){
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage("Please wait... ");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
			new Thread(new FetchAppContentTask(this,progress)).start();
		}
		
		/**
		 * Builds a one-button dialog with the given text; tapping OK is handled by
		 * DialogCancelListener.
		 */
		public final void showErrorDialog(String error)
		{
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage(error);
			adb.setNegativeButton("OK", new DialogCancelListener(this));
			adb.show();
		}
		
		/**
		 * Passes the old and new password together with the shown dialog to ChangePasswordTask on
		 * a new thread.
		 */
		public final void saveDetailsAndShowProgress(String oldPassword,String newPassword)
		{
			ProgressDialog progress = new ProgressDialog(Settingdriverhomescreen.this);
			progress.setMessage("Please wait... ");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
			new Thread(new ChangePasswordTask(this,oldPassword,newPassword,progress)).start();
		}

		/**
		 * Every local database access in this screen goes through here. Failures are swallowed, so
		 * callers rely on their own try blocks to absorb errors from an unopened database.
		 */
		private void openDatabase()
		{
			try
			{
				database=this.openOrCreateDatabase("dralelia.db",SQLiteDatabase.CREATE_IF_NECESSARY,null);
				database.setVersion(1);
				database.setLocale(Locale.getDefault());
				database.setLockingEnabled(true);
				database.execSQL("create table if not exists driversettingdetail(driver_id text,cabtype text,taxino text,phoneno text,creditcard text)");
			}catch(Exception e){}
		}
}
