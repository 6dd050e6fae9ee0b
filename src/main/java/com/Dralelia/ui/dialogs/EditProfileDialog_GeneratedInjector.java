/*
 * Declares the method that injects dependencies into an EditProfileDialog.
 */
package com.dralelia.ui.dialogs;

public interface EditProfileDialog_GeneratedInjector {
  void injectEditProfileDialog(EditProfileDialog editProfileDialog);
}
