/*
 * Builds PushTokenRegistrar objects for Dagger from a SharedPreferences and an ApiClient. The
 * create method captures both providers, and get resolves them and hands the results to
 * newInstance.
 */
package com.dralelia.utils;

import android.content.SharedPreferences;

import com.dralelia.api.ApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PushTokenRegistrar_Factory implements Factory<PushTokenRegistrar> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ApiClient> apiClientProvider;

  public PushTokenRegistrar_Factory(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ApiClient> apiClientProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public PushTokenRegistrar get() {
    // On every call the preferences provider is resolved first and the ApiClient provider second,
    // and a new registrar is constructed each time, since this class holds only the providers.
    return newInstance(sharedPreferencesProvider.get(), apiClientProvider.get());
  }

  public static PushTokenRegistrar_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ApiClient> apiClientProvider) {
    return new PushTokenRegistrar_Factory(sharedPreferencesProvider, apiClientProvider);
  }

  /**
   * Builds a registrar directly from existing SharedPreferences and ApiClient objects. Parameter
   * order matters because the constructor takes the preferences before the client.
   */
  public static PushTokenRegistrar newInstance(SharedPreferences sharedPreferences,
      ApiClient apiClient) {
    return new PushTokenRegistrar(sharedPreferences, apiClient);
  }
}
