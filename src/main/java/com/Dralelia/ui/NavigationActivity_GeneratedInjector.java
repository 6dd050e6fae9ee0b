/*
 * Declares one method that takes a NavigationActivity for member injection.
 */
package com.dralelia.ui;

public interface NavigationActivity_GeneratedInjector {
  void injectNavigationActivity(NavigationActivity navigationActivity);
}
