/*
 * Declares one method that takes a TripDetailActivity for member injection.
 */
package com.dralelia.ui;

public interface TripDetailActivity_GeneratedInjector {
  void injectTripDetailActivity(TripDetailActivity tripDetailActivity);
}
