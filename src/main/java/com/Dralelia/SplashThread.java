/*
 * Loads saved app state, waits a second, then opens the screen that matches the stored app type
 * and login status.
 */
package com.Dralelia;

import android.content.Intent;

final class SplashThread extends Thread {
	final logo activity;

	SplashThread(logo activity2) {
		activity = activity2;
	}

	@Override
	public final void run() {
		try {
			AppState.splashReady = "yes";
			activity.loadAppDetails();	

			// The finally block routes even if this sleep is interrupted.
			sleep(1000);
		} catch (InterruptedException e) {
			// do nothing
		} finally {
		
			// Each branch sets exitFlag to 1 first, so that logo.onStart, when the splash is shown
			// again, sends the user home instead of replaying it.
			if(AppState.appType.equals("C"))
			{
				AppState.exitFlag = 1;
				Intent intent = new Intent();
		        intent.setClass(activity, Mapviewcustomer.class);
		        activity.startActivity(intent);
		        activity.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		
			}
			
			// Only loginStatus "" or "1" opens a screen; any other value leaves the splash
			// showing, as does an appType other than "C", "D" or "".
			if(AppState.appType.equals("D"))
			{
				if(AppState.loginStatus.equals("")){
					AppState.exitFlag = 1;
							Intent intent = new Intent();
					        intent.setClass(activity, Driverlogin.class);
					        activity.startActivity(intent);
					        activity.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
					        
				}
				
				if(AppState.loginStatus.equals("1")){
					AppState.exitFlag = 1;
							Intent intent = new Intent();
					        intent.setClass(activity, Driverhomepage.class);
					        activity.startActivity(intent);
					        activity.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
					        
				}
			}
			
			if (AppState.appType.equals("")) {
				AppState.exitFlag = 1;
				Intent intent = new Intent(activity, DraleLiaActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}

		}

	}
}
