/*
 * Declares one method that takes a SettlementsActivity for member injection.
 */
package com.dralelia.ui;

public interface SettlementsActivity_GeneratedInjector {
  void injectSettlementsActivity(SettlementsActivity settlementsActivity);
}
