/*
 * Builds PreferencesManager objects for Dagger from a Context and a SharedPreferences. It takes
 * the same pair of dependencies, in the same order, as AuthManager_Factory in this package, and
 * get resolves both providers before passing the values to newInstance.
 */
package com.dralelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesManager_Factory implements Factory<PreferencesManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PreferencesManager_Factory(Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PreferencesManager get() {
    // The factory caches nothing, so each call resolves both providers and constructs a separate
    // PreferencesManager; whether the SharedPreferences instance is shared depends on how its
    // provider is bound.
    return newInstance(contextProvider.get(), sharedPreferencesProvider.get());
  }

  public static PreferencesManager_Factory create(Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PreferencesManager_Factory(contextProvider, sharedPreferencesProvider);
  }

  /**
   * The constructor receives the context first and then the preferences, matching the order of the
   * fields.
   */
  public static PreferencesManager newInstance(Context context, SharedPreferences sharedPreferences) {
    return new PreferencesManager(context, sharedPreferences);
  }
}
