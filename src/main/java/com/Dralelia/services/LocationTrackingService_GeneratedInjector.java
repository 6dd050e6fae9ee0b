/*
 * Declares the hook that fills a LocationTrackingService's injected fields.
 */
package com.dralelia.services;

public interface LocationTrackingService_GeneratedInjector {
  void injectLocationTrackingService(LocationTrackingService locationTrackingService);
}
