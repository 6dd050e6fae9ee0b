/*
 * Declares one method that takes an EditProfileActivity for member injection.
 */
package com.dralelia.ui;

public interface EditProfileActivity_GeneratedInjector {
  void injectEditProfileActivity(EditProfileActivity editProfileActivity);
}
