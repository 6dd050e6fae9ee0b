/*
 * Acts on the result of CheckConnectionTask on the UI thread. A counter of 1 marks the user as a
 * customer and opens the customer map screen; otherwise a toast reports that no connection is
 * available.
 */
package com.Dralelia;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class CheckConnectionHandler extends Handler {
    final CheckConnectionTask task;

    CheckConnectionHandler(CheckConnectionTask checkconnectiontask) {
        this.task = checkconnectiontask;
    }

    public final void handleMessage(Message message) {
        if (this.task.activity.counter == 1) {
        	// Both the user type and role are set to "C" before the customer map starts, so that
        	// screen sees them already set.
        	AppState.userType="C";
        	AppState.userRole="C";
            Intent intent = new Intent();
            intent.setClass(this.task.activity, Mapviewcustomer.class);
            this.task.activity.startActivity(intent);
            this.task.activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            
         } else {
            Toast.makeText(this.task.activity.getApplicationContext(), "Internet Connection not available!", Toast.LENGTH_LONG).show();
        }
    }
}
