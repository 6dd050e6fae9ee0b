/*
 * Declares the method that injects dependencies into a TripHistoryFragment.
 */
package com.dralelia.ui.fragments;

public interface TripHistoryFragment_GeneratedInjector {
  void injectTripHistoryFragment(TripHistoryFragment tripHistoryFragment);
}
