/*
 * Declares one method that takes a TripsActivity for member injection.
 */
package com.dralelia.ui;

public interface TripsActivity_GeneratedInjector {
  void injectTripsActivity(TripsActivity tripsActivity);
}
