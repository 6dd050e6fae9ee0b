/*
 * Shows the splash layout and, from onStart, either launches SplashThread or, when a routed screen
 * has already been opened, sends the user to the home screen. loadAppDetails, run by SplashThread,
 * keeps one row of app and login details in a local SQLite table and copies it into AppState on
 * the first load. exitFlag in AppState ties these together: SplashThread sets it to 1 before
 * opening the next screen, and onStart, onKeyDown and onBackPressed reset it to 0.
 */
package com.Dralelia;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

public class logo extends SherlockActivity {
                 
                int retryCount=0;
                int maxRetries=0;
                
                SQLiteDatabase checkdb;
            
                
                 @Override public void onCreate(Bundle b) 
                 { 
                  super.onCreate(b);
                  setContentView(R.layout.logo);
                  
                 }     
                
                 @Override
         	    protected void onStart() {
         	    	
         	    	// exitFlag 0 means the splash has not routed yet; 1 means SplashThread already
         	    	// routed and this activity is starting again, so it goes to the home screen.
         	    	if(AppState.exitFlag==0)
         	    	{
         	    		// start thread for splash screen
         	    		
         	    		
         			        SplashThread tspl=new SplashThread(this);
         			        tspl.start();
         			    
         	    	}
         	    	else
         	    	{
         	    		// Reset so that the next start runs the splash again.
         	    		AppState.exitFlag=0;
         	    		Intent startMain = new Intent(Intent.ACTION_MAIN);
                 		startMain.addCategory(Intent.CATEGORY_HOME);
                 		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 		startActivity(startMain);
         	    	}
         	    
         	    
         	    
         	    super.onStart();
         	    }                      

                 
                 
    		 @Override
    		 public boolean onKeyDown(int keyCode, KeyEvent event) {
    			 boolean keypressed=false;
    		             // Back goes to the home screen instead of finishing this activity; other
    		             // keys return false without calling super.
    		             if (keyCode == KeyEvent.KEYCODE_BACK) {
    				AppState.exitFlag = 0;
    				Intent startMain = new Intent(Intent.ACTION_MAIN);
    				startMain.addCategory(Intent.CATEGORY_HOME);
    				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				startActivity(startMain);
    				keypressed=true;
    				
    		             }
    		             return keypressed;
    		         }

    		 @Override
    	        public void onBackPressed() {

    			 
    			            // Resets exitFlag so a later start runs the splash, then shows the
    			            // home screen without finishing this activity.
    			            AppState.exitFlag = 0;

    			            Intent startMain = new Intent(Intent.ACTION_MAIN);

    			            startMain.addCategory(Intent.CATEGORY_HOME);

    			            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    			            startActivity(startMain);

    			 
    			 
    			            return;
    			 

    			        }

                 // load app details to database
                 
     	    public final void loadAppDetails() {
     	    	// start database construction
     			try {
     			// The database lives in the app's private storage and is created on first use.
     			checkdb=openOrCreateDatabase("dralelia.db",
     					SQLiteDatabase.CREATE_IF_NECESSARY, null);
     			checkdb.setVersion(1);
     			checkdb.setLocale(Locale.getDefault());
     			checkdb.setLockingEnabled(true);

     			// Column order sets the indexes read below: 0 id, 1 appid, 2 billing, 3
     			// loginstatus, 4 fname, 5 lname, 6 driverid, 7 emailid, 8 password.
     			final String sqlcreate = "create table if not exists appdetail(id "
     					+ "text"
     					+ ","
     					+ "appid"
     					+ " "
     					+ "text"
     					+ ","
     					+ "billing"
     					+ " " + "text" + "," + "loginstatus"
     					+ " " + "text" + "," + "fname" + " "
     					+ "text" + "," + "lname" + " " + "text" + ","
     					+ "driverid" + " " + "text" + ","
     					+ "emailid" + " " + "text" + ","
     					+ "password" + " " + "text" + ")";
     			checkdb.execSQL(sqlcreate);

     			// to check the status of mobile app
     			if (AppState.appType.equals("")) {
     				final Cursor cmp = checkdb.rawQuery(
     						"select * from appdetail where id='1'",
     						null);
     				if (cmp.moveToFirst()) {

     					// The stored appid is the app type that SplashThread routes on.
     					AppState.appType = cmp.getString(1);
     					AppState.userType = AppState.appType; // the screens read the role from userType
     					AppState.loginStatus=cmp.getString(3);
     					AppState.firstName=cmp.getString(4);
     					AppState.lastName=cmp.getString(5);     					
     					AppState.driverId=cmp.getString(6);
     					AppState.email=cmp.getString(7);
     					AppState.password=cmp.getString(8);
     					
     					

     				} else {

     					// First run: an all-empty row is inserted, so appType stays "" and the
     					// splash opens DraleLiaActivity.
     					final ContentValues values = new ContentValues();
     					values.put("id", "1");
     					values.put("appid", "");
     					values.put("billing", "");
     					values.put("loginstatus", "");
     					values.put("fname", "");
     					values.put("lname", "");
     					values.put("driverid", "");
     					values.put("emailid", "");
     					values.put("password", "");
     				
     					checkdb.insert("appdetail", null, values);

     					

     				}

     				cmp.close();

     			}
     			// Skipped if anything above throws; the empty catch drops the error, and the
     			// splash still routes on whatever AppState holds.
     			checkdb.close();
     			
     			

     			} catch (Exception e) {
     			}
     			
     			// end database construction
     	    }
     	  
     	    
     	
        
     
}
