/*
 * Supplies KeyModule's TripHistoryViewModel key string through a Dagger Factory that is backed by
 * a single shared instance.
 */
package com.dralelia.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TripHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TripHistoryViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    // Returns the one instance held by InstanceHolder, which is built the first time that holder
    // class is initialized.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails with an exception if the provides method yields null.
    return Preconditions.checkNotNullFromProvides(TripHistoryViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final TripHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
