/*
 * Registers TripHistoryViewModel with Hilt's view-model lookup through two Dagger modules.
 * KeyModule contributes the class name to the key set, and BindsModule binds the view model into
 * the map under the same name.
 */
package com.dralelia.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TripHistoryViewModel_HiltModules {
  private TripHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // This literal has to match the StringKey on BindsModule.binds character for character so
      // that both entries describe the same view model.
      return "com.dralelia.ui.viewmodels.TripHistoryViewModel";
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
    @StringKey("com.dralelia.ui.viewmodels.TripHistoryViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(TripHistoryViewModel vm);
  }
}
