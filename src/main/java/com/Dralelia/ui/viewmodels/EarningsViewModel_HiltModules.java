/*
 * Registers EarningsViewModel with Hilt through two Dagger modules. BindsModule puts it into a
 * ViewModel map, and KeyModule adds its class name to a key set.
 */
package com.dralelia.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class EarningsViewModel_HiltModules {
  private EarningsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key matches the string that KeyModule.provide returns, so the map entry and the set
     * entry name the same class.
     */
    @Binds
    @IntoMap
    @StringKey("com.dralelia.ui.viewmodels.EarningsViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(EarningsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.dralelia.ui.viewmodels.EarningsViewModel";
    }
  }
}
