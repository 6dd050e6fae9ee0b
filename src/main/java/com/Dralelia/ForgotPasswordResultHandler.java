/*
 * Shows the ForgotPasswordTask outcome as an alert. A mode of 0 reports success; any other value
 * reports an invalid email.
 */
package com.Dralelia;

import android.os.Handler;
import android.os.Message;

final class ForgotPasswordResultHandler extends Handler {
    final ForgotPasswordTask task;

    ForgotPasswordResultHandler(ForgotPasswordTask task) {
        this.task = task;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (task.loginPage.mode == 0) {
            task.loginPage.showAlert("Your password successfully changed.Please visit your Mail.");
        } else {
            task.loginPage.showAlert("Invalid Email Id");
            // mode is reset to 0 after a failure so the next request starts from a clean state.
            task.loginPage.mode = 0;
        }
    }
}
