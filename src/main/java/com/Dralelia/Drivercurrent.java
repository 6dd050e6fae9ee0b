/*
 * Shows the address, phone and message of the driver's current trip from AppState. Tapping the
 * phone number opens a dialog with Call and Cancel, handled by CurrentDialCallListener and
 * CurrentDialogDismissListener. Back starts Driverhomepage, which opens this screen only when
 * AppState.currentTripAddress is not empty.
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

public class Drivercurrent extends  SherlockActivity implements OnClickListener{

	private TextView pickupMeatView;
	private TextView phoneView;
	private TextView messageView;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.drivercurrent);
		
		pickupMeatView=(TextView) findViewById(R.id.pickmeat);
		phoneView=(TextView) findViewById(R.id.phoneno);
		messageView=(TextView) findViewById(R.id.customermessage);
		backButton=(Button) findViewById(R.id.back);
		
		phoneView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		
		// The values are read once here, so a change to the trip shows only after the screen is
		// created again.
		pickupMeatView.setText(AppState.currentTripAddress);
		phoneView.setText(AppState.currentTripPhone);
		messageView.setText(AppState.currentTripMessage);
		
		
		
	}
	

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.phoneno:
			
			AlertDialog.Builder parentAlertBuilder2 = new AlertDialog.Builder(this);
			parentAlertBuilder2.setMessage(AppState.currentTripPhone);
			parentAlertBuilder2.setPositiveButton("Call",
		    new CurrentDialCallListener(this));
			parentAlertBuilder2.setNegativeButton("Cancel",
		    new CurrentDialogDismissListener(this));
			parentAlertBuilder2.show();
		
		    break;

		case R.id.back:		
			
			// This screen is not finished here, and a new Driverhomepage starts on top of it.
			Intent i2=new Intent(this,Driverhomepage.class);
			startActivity(i2);
		  }
		
	   }
}
