/*
 * Declares one method that takes a ProfileActivity for member injection.
 */
package com.dralelia.ui;

public interface ProfileActivity_GeneratedInjector {
  void injectProfileActivity(ProfileActivity profileActivity);
}
