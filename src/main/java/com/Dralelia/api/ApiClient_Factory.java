/*
 * Dagger factory for ApiClient, built from an API service, an auth manager and a Context. get()
 * pulls a value from each provider on every call and passes all three to the constructor, so
 * whether they are shared or fresh is up to the providers, not this class.
 */
package com.dralelia.api;

import android.content.Context;
import com.dralelia.utils.AuthManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiClient_Factory implements Factory<ApiClient> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<Context> contextProvider;

  public ApiClient_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authManagerProvider = authManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ApiClient get() {
    return newInstance(apiServiceProvider.get(), authManagerProvider.get(), contextProvider.get());
  }

  public static ApiClient_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<Context> contextProvider) {
    return new ApiClient_Factory(apiServiceProvider, authManagerProvider, contextProvider);
  }

  /**
   * Bypasses the providers, for callers that already hold the three instances.
   */
  public static ApiClient newInstance(ApiService apiService, AuthManager authManager, Context context) {
    return new ApiClient(apiService, authManager, context);
  }
}
