/*
 * Declares the method that injects dependencies into a TripActiveFragment.
 */
package com.dralelia.ui.fragments;

public interface TripActiveFragment_GeneratedInjector {
  void injectTripActiveFragment(TripActiveFragment tripActiveFragment);
}
