/*
 * Closes its dialog through cancel, so any cancel listener on the dialog runs, and changes nothing
 * else.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class KeepTaxiListener implements DialogInterface.OnClickListener {
    final Acceptpage acceptPage;

    KeepTaxiListener(Acceptpage acceptpage) {
        acceptPage = acceptpage;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        
    	dialog.cancel();
        
    }
}
