/*
 * Builds a DriverRepository for the Dagger graph from an ApiService and a Gson. Each dependency
 * comes from its own Provider; create wraps the two providers, and get turns them into a
 * repository through newInstance.
 */
package com.dralelia.data.repositories;

import com.google.gson.Gson;
import com.dralelia.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DriverRepository_Factory implements Factory<DriverRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Gson> gsonProvider;

  public DriverRepository_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Gson> gsonProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public DriverRepository get() {
    // Both providers are asked anew on every call, so each get builds a fresh repository around
    // whatever instances they return.
    return newInstance(apiServiceProvider.get(), gsonProvider.get());
  }

  public static DriverRepository_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Gson> gsonProvider) {
    return new DriverRepository_Factory(apiServiceProvider, gsonProvider);
  }

  public static DriverRepository newInstance(ApiService apiService, Gson gson) {
    return new DriverRepository(apiService, gson);
  }
}
