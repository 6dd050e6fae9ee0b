/*
 * Registers TripActiveViewModel with Hilt's view-model lookup through two Dagger modules.
 * KeyModule adds the class's fully qualified name to the key set, and BindsModule puts the view
 * model into the view-model map under that same name.
 */
package com.dralelia.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TripActiveViewModel_HiltModules {
  private TripActiveViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // This literal must stay identical to the StringKey in BindsModule so that the set entry and
      // the map entry name the same view model.
      return "com.dralelia.ui.viewmodels.TripActiveViewModel";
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
    @StringKey("com.dralelia.ui.viewmodels.TripActiveViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(TripActiveViewModel vm);
  }
}
