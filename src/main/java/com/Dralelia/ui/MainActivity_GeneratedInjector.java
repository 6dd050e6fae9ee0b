/*
 * Declares one method that takes a MainActivity for member injection.
 */
package com.dralelia.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
