/*
 * Declares the hook that fills a TripService's injected fields.
 */
package com.dralelia.services;

public interface TripService_GeneratedInjector {
  void injectTripService(TripService tripService);
}
