/*
 * A dialog button listener that closes the dialog and then reports a no-show on a new thread,
 * because NoShowRequestTask performs a blocking HTTP post.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class NoShowDialogListener implements DialogInterface.OnClickListener {
    final Driverhomepage homePage;

    NoShowDialogListener(Driverhomepage homePage) {
        this.homePage = homePage;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Thread noShowThread = new Thread(new NoShowRequestTask(this));
        noShowThread.start();
    }
}
