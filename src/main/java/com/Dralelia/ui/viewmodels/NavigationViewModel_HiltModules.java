/*
 * Registers NavigationViewModel with Hilt through two Dagger modules. BindsModule maps it as a
 * ViewModel under its class name, and KeyModule adds that name to a key set.
 */
package com.dralelia.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class NavigationViewModel_HiltModules {
  private NavigationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key equals the string returned by KeyModule.provide; both are the fully qualified class
     * name.
     */
    @Binds
    @IntoMap
    @StringKey("com.dralelia.ui.viewmodels.NavigationViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(NavigationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.dralelia.ui.viewmodels.NavigationViewModel";
    }
  }
}
