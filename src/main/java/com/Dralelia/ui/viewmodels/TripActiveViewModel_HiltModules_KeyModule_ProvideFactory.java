/*
 * Exposes KeyModule's TripActiveViewModel key string as a Dagger Factory, backed by one shared
 * instance.
 */
package com.dralelia.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TripActiveViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TripActiveViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is initialized only on the first call, so the single instance is created
    // lazily and thread-safely by the class loader.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the provides method returns null.
    return Preconditions.checkNotNullFromProvides(TripActiveViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final TripActiveViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripActiveViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
