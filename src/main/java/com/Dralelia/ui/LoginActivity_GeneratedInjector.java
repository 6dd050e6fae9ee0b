/*
 * Declares one method that takes a LoginActivity for member injection.
 */
package com.dralelia.ui;

public interface LoginActivity_GeneratedInjector {
  void injectLoginActivity(LoginActivity loginActivity);
}
