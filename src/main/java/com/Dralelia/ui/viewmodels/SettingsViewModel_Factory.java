/*
 * Wraps a PreferencesManager provider. Each get() asks that provider for a manager and passes it
 * to newInstance, which builds a new SettingsViewModel. create() is the same as calling the
 * constructor.
 */
package com.dralelia.ui.viewmodels;

import com.dralelia.utils.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a SettingsViewModel from a PreferencesManager fetched only on get().
 */
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  public SettingsViewModel_Factory(Provider<PreferencesManager> preferencesManagerProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public SettingsViewModel get() {
    return newInstance(preferencesManagerProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<PreferencesManager> preferencesManagerProvider) {
    return new SettingsViewModel_Factory(preferencesManagerProvider);
  }

  /**
   * Builds the view model from a manager the caller already holds, bypassing the provider.
   */
  public static SettingsViewModel newInstance(PreferencesManager preferencesManager) {
    return new SettingsViewModel(preferencesManager);
  }
}
