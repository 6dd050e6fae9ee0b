/*
 * Runs after DriverLoginTask finishes. A mode of 0 means login succeeded, so it opens
 * Driverhomepage with the driver's name and id; otherwise it marks both fields as invalid.
 */
package com.Dralelia;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class DriverLoginResultHandler extends Handler {
    final DriverLoginTask task;

    DriverLoginResultHandler(DriverLoginTask task) {
        this.task = task;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Handler() binds to the Looper of the thread that constructed it, so this runs on that
        // thread. It must be the UI thread for these view and activity calls.
        if (task.loginPage.mode == 0) {
            Intent homeIntent = new Intent();
            homeIntent.putExtra("firstname", task.loginPage.firstName);
            homeIntent.putExtra("lastname", task.loginPage.lastName);
            homeIntent.putExtra("driverid", task.loginPage.driverId);
            homeIntent.setClass(task.loginPage, Driverhomepage.class);
            task.loginPage.startActivity(homeIntent);
            task.loginPage.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            // Reset to 0 because the task only ever sets mode to 1. Without the reset, every later
            // attempt would be treated as a failure.
            task.loginPage.mode = 0;
            task.loginPage.emailField.setError("Invalid Email");
            task.loginPage.passwordField.setError("Invalid Password");
        }
    }
}
