/*
 * Declares one method that takes a SettingsActivity for member injection.
 */
package com.dralelia.ui;

public interface SettingsActivity_GeneratedInjector {
  void injectSettingsActivity(SettingsActivity settingsActivity);
}
