/*
 * Cancels the dialog on click instead of dismissing it, so any cancel listener set on that dialog
 * also runs.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final Confirm confirm;

    ConfirmCancelListener(Confirm confirmpage) {
    	confirm = confirmpage;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        
    	dialog.cancel();
        
    }
}
