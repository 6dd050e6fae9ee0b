/*
 * Validates the three fields of the change-password dialog when its positive button is pressed. It
 * starts the change through the screen only when all three fields are non-empty and the new
 * password matches the confirmation.
 */
package com.Dralelia;

import android.content.DialogInterface;
import android.widget.EditText;

final class PasswordChangeListener implements DialogInterface.OnClickListener {
	private final EditText passwordField;
	private final EditText newPasswordField;
	private final EditText confirmField;
	final Settingdriverhomescreen screen;

	PasswordChangeListener(Settingdriverhomescreen settingdriverhomescreen,
			EditText passwordField, EditText newPasswordField, EditText confirmField) {
		this.screen = settingdriverhomescreen;
		this.passwordField = passwordField;
		this.newPasswordField = newPasswordField;
		this.confirmField = confirmField;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// Each value is trimmed, so a field holding only spaces counts as empty, and leading or
		// trailing spaces are never sent.
		String oldPassword = this.passwordField.getText().toString().trim();
		String newPassword = this.newPasswordField.getText().toString().trim();
		String confirmPassword = this.confirmField.getText().toString().trim();
		// Emptiness is checked before matching: a blank field shows "Invalid Password!" even if
		// the other two differ.
		if (!oldPassword.equals("") && !newPassword.equals("")
				&& !confirmPassword.equals("")) {
			if (newPassword.equals(confirmPassword)) {
				// The screen receives the trimmed old and new passwords; the confirmation is not
				// passed on.
				screen.saveDetailsAndShowProgress(oldPassword,
						newPassword);
			} else {
				screen.showErrorDialog("Confirm Password did not match!");
			}

		} else {
			screen.showErrorDialog("Invalid Password!");
		}
	}
}
