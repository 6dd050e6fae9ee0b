/*
 * Declares the hook that fills an EmergencyService's injected fields.
 */
package com.dralelia.services;

public interface EmergencyService_GeneratedInjector {
  void injectEmergencyService(EmergencyService emergencyService);
}
