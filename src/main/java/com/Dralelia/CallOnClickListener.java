/*
 * Places a phone call to the number stored in Acceptpage.phoneNumber when its dialog button is
 * pressed.
 */
package com.Dralelia;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class CallOnClickListener implements DialogInterface.OnClickListener {
    final Acceptpage acceptPage;

    CallOnClickListener(Acceptpage acceptpage) {
        acceptPage = acceptpage;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
    	
		// Brackets, hyphens and spaces are dropped: "(555) 123-4567" becomes "tel:5551234567".
		String uri = "tel:" + Acceptpage.phoneNumber.replace("(","").replace(")","").replace("-","").replace(" ","").trim();
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
		acceptPage.startActivity(intent);
    
		
        
    }
}
