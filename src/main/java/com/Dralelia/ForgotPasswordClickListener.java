/*
 * Click listener for the forgot-password dialog. It reads the email typed into its EditText, trims
 * it, and either starts the reset through Driverlogin.runWithProgress or shows a toast rejecting
 * an empty entry.
 */
package com.Dralelia;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

final class ForgotPasswordClickListener implements DialogInterface.OnClickListener {
    final Driverlogin loginPage;
    private final EditText emailInput;

    ForgotPasswordClickListener(Driverlogin loginPage, EditText emailInput) {
        this.loginPage = loginPage;
        this.emailInput = emailInput;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String email = emailInput.getText().toString().trim();
        try {
            // Only an empty or all-whitespace entry is rejected. "  a@b  " is sent as "a@b" with
            // no format check.
            if (!email.equals("")) {
                loginPage.runWithProgress(email);
            } else {
                Toast.makeText(loginPage.getApplicationContext(), "Invalid Email Id.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception while starting the request is shown as a retry-later toast instead of
            // escaping the click handler.
            Toast.makeText(loginPage.getApplicationContext(), "Message not sent. Please try later", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
