/*
 * Declares one method that takes a MapActivity for member injection.
 */
package com.dralelia.ui;

public interface MapActivity_GeneratedInjector {
  void injectMapActivity(MapActivity mapActivity);
}
