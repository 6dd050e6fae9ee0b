/*
 * Checks network availability on a worker thread and stores the result in the activity's counter
 * as 1 or 0. It then signals CheckConnectionHandler, which reads that counter, and dismisses the
 * progress dialog.
 */
package com.Dralelia;

import android.app.ProgressDialog;
import android.os.Handler;

final class CheckConnectionTask implements Runnable {
    Handler handler;
    private final ProgressDialog dialog;
    final DraleLiaActivity activity;

    CheckConnectionTask(DraleLiaActivity taxiappactivity, ProgressDialog progressdialog) {
        this.activity = taxiappactivity;
        this.dialog = progressdialog;
        handler = new CheckConnectionHandler(this);
    }

    public final void run() {
        try {
            if (this.activity.isNetworkAvailable()) {
                this.activity.counter= 1;
            } else {
                this.activity.counter = 0;
            }
           
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // If isNetworkAvailable throws, counter keeps its previous value, but the handler is still
        // notified.
        this.handler.sendEmptyMessage(0);
        this.dialog.dismiss();
    }
}
