/*
 * Start screen that splits users into a customer path and a driver path. The customer button opens
 * the local SQLite file "dralelia.db" and makes sure the appdetail table exists. If no role is set
 * yet, it marks an existing row with id '1' with appid "C". It then shows a spinner dialog and
 * hands it to CheckConnectionTask on a new thread. The driver button opens TermsAndCondition. Back
 * handling always starts the logo activity with a slide animation instead of simply closing this
 * screen.
 */
package com.Dralelia;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

public class DraleLiaActivity extends SherlockActivity implements View.OnClickListener {

	private Button customerButton;
	
	private Button driverButton;
	
	SQLiteDatabase database;
	
	int counter=0;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		customerButton = (Button)this.findViewById(R.id.customer);
		
		driverButton = (Button)this.findViewById(R.id.driver);
		
		customerButton.setOnClickListener(this);
		
		driverButton.setOnClickListener(this);
	}
	
	/**
	 * Returns true only when an active network exists and is connected or connecting; with no
	 * active network getActiveNetworkInfo gives null and the result is false.
	 */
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
	
	@Override
	public void onBackPressed() {
	    Intent startSignUpPage = new Intent(this, logo.class);
	    startActivity(startSignUpPage);
		
		this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes the event here; every other key returns false
		// without passing it to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, logo.class);
			this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			startActivity(intent);
		    return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch(v.getId())
		{
		case(R.id.customer):
			try
			{
				// CREATE_IF_NECESSARY creates the file on first run, and "if not exists" keeps the
				// create statement harmless on later runs, so the select below never hits a
				// missing table.
				database=this.openOrCreateDatabase("dralelia.db",SQLiteDatabase.CREATE_IF_NECESSARY,null);
				database.setVersion(1);
				database.setLocale(Locale.getDefault());
				database.setLockingEnabled(true);
				database.execSQL("create table if not exists appdetail(id text,appid text,billing text,loginstatus text,fname text,lname text,driverid text)");
				
				// This step only updates an existing row and never inserts one, so on a fresh
				// database with no id '1' row nothing is written.
				if(AppState.appRole.equals(""))
				{
					String sql="select * from appdetail where id='1'";
					Cursor c=database.rawQuery(sql,null);
					if(c.moveToFirst())
					{
						ContentValues cv2=new ContentValues();
						cv2.put("appid", "C");					
						database.update("appdetail", cv2, "id=?", new String[]{"1"});
					}
					c.close();
				}
			
				database.close();
			}
			catch(Exception e){}
			
			// The dialog is created and shown before the worker thread starts and is passed to
			// CheckConnectionTask; any database failure above was swallowed, so this step always
			// runs.
			ProgressDialog progress = new ProgressDialog(DraleLiaActivity.this);
			progress.setMessage("Please wait... ");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
			new Thread(new CheckConnectionTask(this,progress)).start();
			break;
			
		case(R.id.driver):
			// The driver path touches no database and goes straight to the terms screen with the
			// same slide animation used elsewhere.
			intent.setClass(getApplicationContext(), TermsAndCondition.class);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		}
	}
}
