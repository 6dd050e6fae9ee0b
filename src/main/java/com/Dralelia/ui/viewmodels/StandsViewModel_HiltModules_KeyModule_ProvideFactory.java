/*
 * Exposes the StandsViewModel key string as a Dagger Factory; get and provide both delegate to
 * KeyModule.provide.
 */
package com.dralelia.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StandsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static StandsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared instance, created lazily when InstanceHolder is first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails with NullPointerException on a null result.
    return Preconditions.checkNotNullFromProvides(StandsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final StandsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StandsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
