package com.Dralelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

	/**
	 * Driver login screen. Submit checks that both fields are non-empty, then runs DriverLoginTask
	 * on a background thread behind a spinner dialog.
	 */
	public class Driverlogin extends SherlockActivity implements
	View.OnClickListener {

    EditText passwordField; // Password view field
    private Button submitButton; // submit button view
    EditText emailField; // email view field
    private TextView createAccountView; // create new user textview
    private TextView forgotPasswordView; // forgotpassword textview
    private LinearLayout rootLayout; // root layout
    SQLiteDatabase database; // database
    int mode = 0 ;

    /* Initialize driver parameters */
    
    
    String firstName = "" ; // first name variable
    String lastName = "" ; // last name variable
    String driverId = ""; // driver's id variable

    /* End of initialize driver parameters */
    
    public final void saveLoginDetails(){
    	
    	// Any exception ends this method with nothing reported to the caller, so a failure after
    	// the AppState assignments leaves memory and the table out of step.
    	try{
    		/* Open database */
    	
    		database = openOrCreateDatabase("dralelia.db", SQLiteDatabase.CREATE_IF_NECESSARY, null); // database
            
            /**** OPERATIONS TO BE PERFORMED BEFORE ANY DATABASE OPERATION SHOULD BE PERFORMED ****/          
            database.setVersion(1); // database version            
            // The version, locale and locking settings are applied on every open, before the table
            // is touched.
            database.setLocale(Locale.getDefault()); // set the locale to the device's locale
            database.setLockingEnabled(true); // set the database to lock
               
            
            /* Create table appdetail */
           
            database.execSQL("create table if not exists appdetail(id text,appid text,billing text,loginstatus text,fname text,lname text,driverid text,emailid text,password text)");  
            // Only the row with id '1' is used. If that row does not exist, nothing is inserted
            // and neither AppState nor the table changes.
            Cursor cursor = database.rawQuery("select * from appdetail where id='1'" , null);
            
            /** Update the data to the corresponding table fields**/
            
            if((cursor.moveToFirst())){           
            	
// AppState is filled before the table update, so these in-memory values stay set even if the
// update throws.
AppState.firstName = firstName; // set the first name
            	
AppState.lastName = lastName; // set the last name
            	
AppState.driverId = driverId; // set the id value
AppState.loginStatus = "1"; // set the login value
            	
AppState.email = emailField.getText().toString(); // set the email field
AppState.password = passwordField.getText().toString(); // set the password field
           

            	ContentValues registeruser = new ContentValues();
            	registeruser.put("driverid", driverId);
            	registeruser.put("fname", firstName);
            	registeruser.put("lname", lastName);
            	registeruser.put("loginstatus", "1");
            	registeruser.put("emailid", emailField.getText().toString());
            	registeruser.put("password", passwordField.getText().toString());
            	// The where argument binds "1" as text, which matches the text column id.
            	database.update("appdetail", registeruser, "id=?", new String[] {
					      "1" // update the database with the details
        	});
            }
    	}catch(Exception e){   		
    		}
    }
    
    
    /* Alert Box */
     public final void showAlert(String message) {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this); // alertdialog
	        alertDialog.setMessage(message); // set the message
	        alertDialog.setNegativeButton("OK",new LoginDialogDismissListener(this) ); // negative action to be performed on ok
	        alertDialog.show();	         
    }
    
    
    /* Function to run in background with progress bar */
    public final void runWithProgress(String action){
        ProgressDialog dialog = new ProgressDialog(this); // progress dialog
        dialog.setMessage("Please wait... "); // set the message
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // progress dialog style
        dialog.show(); // display the progress dialog
	      Thread thread = new Thread(new ForgotPasswordTask(this, action, dialog));
     	  thread.start(); // run the thread  
    }

    
    
    /* On back pressed */
    @Override
    public void onBackPressed() {
        // Goes to the logo screen instead of finishing, and this activity is not finished here.
        startActivity(new Intent(this, logo.class)); // change the activity
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); // slide transition        
    }

    /* end of back pressed */

    
    	/*On button click*/
           @Override
    public void onClick(View view) {            
                switch (view.getId()) {
                case R.id.submit: // run when the submit button is clicked    
                	
                	// Set before validation, so a rejected submit still leaves the user type as
                	// "D".
                	AppState.userType = "D"; // set the user type
                	boolean isError = false; // is error
 
      // Only exactly empty text is rejected. A value of spaces passes.
      if(emailField.getText().toString().equals(""))
          { isError = true; emailField.setError("Invalid Email"); }
      if(passwordField.getText().toString().equals(""))
          { isError = true; passwordField.setError("Invalid Password"); }

      // Both field errors are set before deciding, so the user sees every empty field at once.
      if(isError == false){    
	        ProgressDialog dialog = new ProgressDialog(this); // create a progress dialog
	        dialog.setMessage("Please wait... "); // set the message
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // set the style
	        dialog.show(); 
	      Thread thread = new Thread(new DriverLoginTask(this, dialog));
     	  thread.start();     		 
           }
      else{ // if any of the fields are empty
      showAlert("Please fill all mandatory fields"); // shows an alert if a field is empty
      }
                  break;
                case R.id.forgotpassword: // run when forgot password is clicked
                	  AlertDialog.Builder alert = new AlertDialog.Builder(this); // build the alertbox
                	  EditText input = new EditText(this); // new edit text
                	  alert.setView(input); // set the edit text
                	  alert.setMessage("Enter Email ID"); // set the message
                	  alert.setPositiveButton("Send",
        			        new ForgotPasswordClickListener(this,input) );
                	  				alert.setNegativeButton("Cancel", new ForgotDialogDismissListener(this));
        	alert.show(); 
            break;
                case R.id.createnewuser: // run when the create new user is clicked
                	Intent appPrefPage = new Intent();
                	appPrefPage.setClass(this, Createnewaccountdriver.class); // set the activity
        	startActivity(appPrefPage); // start the activity
        	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); // slide transition
            break;
                // The root layout is registered as a click target so that taps outside the fields
                // hide the keyboard.
                case R.id.driverlogin: // run when login area is clicked
                	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);            
                	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                  break;                
                }
            }     
      

    /* on overriding create application */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); // call the super function
    	 
    	setContentView(R.layout.driverlogin); // set the layout
    	this.rootLayout = (LinearLayout)this.findViewById(R.id.driverlogin);
    	
                this.emailField = (EditText) findViewById(R.id.email);
                
                this.passwordField = (EditText) findViewById(R.id.password); 
                
                this.submitButton = (Button) findViewById(R.id.submit);               
                
                
                this.createAccountView = (TextView) findViewById(R.id.createnewuser);
                
                this.forgotPasswordView = (TextView) findViewById(R.id.forgotpassword);
              
                               
                /* sets email from the global variable */
                this.emailField.setText(AppState.email);                
                
                this.forgotPasswordView.setOnClickListener(this);
                this.submitButton.setOnClickListener(this);
                this.createAccountView.setOnClickListener(this);             
                // Without this listener, the driverlogin case in onClick would never run.
                this.rootLayout.setOnClickListener(this);
    } 
 
    /* End of activity create and overriding create application */

  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {          
        // Returning true consumes the back key, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 startActivity(new Intent(this, logo.class));
        	 overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        	 return true;
        }              
        // Other keys return false instead of calling super, so the Activity's default key handling
        // is skipped.
        return false;
    }    
}
