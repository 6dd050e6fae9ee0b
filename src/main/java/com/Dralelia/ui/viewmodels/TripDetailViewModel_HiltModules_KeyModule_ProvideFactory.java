/*
 * Wraps KeyModule's TripDetailViewModel key string in a Dagger Factory that is served from a
 * single lazily created instance.
 */
package com.dralelia.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TripDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TripDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The nested holder class defers creation of the shared instance until the first call, and
    // class initialization makes that creation thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null result from the provides method makes this call throw instead of returning null.
    return Preconditions.checkNotNullFromProvides(TripDetailViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final TripDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
