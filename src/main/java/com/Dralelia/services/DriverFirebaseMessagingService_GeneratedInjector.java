/*
 * Declares the hook that fills a DriverFirebaseMessagingService's injected fields.
 */
package com.dralelia.services;

public interface DriverFirebaseMessagingService_GeneratedInjector {
  void injectDriverFirebaseMessagingService(DriverFirebaseMessagingService driverFirebaseMessagingService);
}
