/*
 * Shows the address, phone and message of the trip stored as cancelled in AppState. Tapping the
 * phone number opens a dialog whose Call and Cancel buttons go to CancelDialCallListener and
 * CancelDialogDismissListener. The back button starts Driverhomepage.
 */
package com.Dralelia;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class Drivercancel extends SherlockActivity implements OnClickListener {
	
	private TextView pickupMeatView;
	private TextView phoneView;
	private TextView messageView;
	private Button backButton;
   
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.drivercancel);
		
		pickupMeatView=(TextView) findViewById(R.id.pickmeat);
		phoneView=(TextView) findViewById(R.id.phoneno);
		messageView=(TextView) findViewById(R.id.customermessage);
		backButton=(Button) findViewById(R.id.back);
		
		phoneView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		
		// The text is read from AppState once in onCreate, so later changes appear only when the
		// screen is created again.
		pickupMeatView.setText(AppState.cancelledTripAddress);
		phoneView.setText(AppState.cancelledTripPhone);
		messageView.setText(AppState.cancelledTripMessage);
}


	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.phoneno:
			
			AlertDialog.Builder parentAlertBuilder = new AlertDialog.Builder(this);
		    parentAlertBuilder.setMessage(AppState.cancelledTripPhone);
		    parentAlertBuilder.setPositiveButton("Call",
		    new CancelDialCallListener(this));
		    parentAlertBuilder.setNegativeButton("Cancel",
		    new CancelDialogDismissListener(this));
		    parentAlertBuilder.show();
		
		    break;

		case R.id.back:		
			
			// This screen is not finished here, and a new Driverhomepage starts on top of it.
			Intent i=new Intent(this,Driverhomepage.class);
			startActivity(i);
	}
	
   }
}
