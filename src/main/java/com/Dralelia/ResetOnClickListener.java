/*
 * On confirmation with the network up, restarts the driver request, switches the buttons and
 * clears the pickup details held in AppState; offline, it only shows a toast.
 */
package com.Dralelia;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

final class ResetOnClickListener implements DialogInterface.OnClickListener {
    final Acceptpage acceptPage;

    ResetOnClickListener(Acceptpage acceptpage) {
        acceptPage = acceptpage;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
    	
    	// Check for network connectivity
		if (acceptPage.isNetworkAvailable()) {

			acceptPage.startDriverRequest();
			// INVISIBLE keeps the button's layout space, so the screen does not shift.
			acceptPage.acceptButton.setVisibility(View.INVISIBLE);
			acceptPage.cancelButton.setText("Back");
			AppState.pickupAddress="";
			AppState.customerMessage="";
			AppState.tripNote="";
			
			

		} else {
			Toast aToast = Toast.makeText(acceptPage.getApplicationContext(), "Internet connection not available",
					Toast.LENGTH_LONG);
			aToast.show();
		}
        	
        
    }
}
