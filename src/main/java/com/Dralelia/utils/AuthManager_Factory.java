/*
 * Builds AuthManager objects for Dagger from a Context and a SharedPreferences. The static create
 * method wraps the two providers, and get resolves both providers and then calls newInstance.
 */
package com.dralelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthManager_Factory implements Factory<AuthManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public AuthManager_Factory(Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public AuthManager get() {
    // Both providers are resolved on every call, the context first and then the preferences, and
    // each call builds a new AuthManager; any reuse comes from the scope of the caller's binding.
    return newInstance(contextProvider.get(), sharedPreferencesProvider.get());
  }

  public static AuthManager_Factory create(Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AuthManager_Factory(contextProvider, sharedPreferencesProvider);
  }

  /**
   * The arguments go to the AuthManager constructor in the same order, context first and then
   * preferences.
   */
  public static AuthManager newInstance(Context context, SharedPreferences sharedPreferences) {
    return new AuthManager(context, sharedPreferences);
  }
}
