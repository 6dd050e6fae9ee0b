/*
 * Registers TripDetailViewModel with Hilt's view-model lookup through two Dagger modules.
 * KeyModule contributes the class's fully qualified name to the key set, and BindsModule maps that
 * same name to the view model.
 */
package com.dralelia.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TripDetailViewModel_HiltModules {
  private TripDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // This literal must match the StringKey in BindsModule exactly, or the key set and the map
      // will refer to different entries.
      return "com.dralelia.ui.viewmodels.TripDetailViewModel";
    }

    private KeyModule() {
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.dralelia.ui.viewmodels.TripDetailViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(TripDetailViewModel vm);
  }
}
