/*
 * Creates TripHistoryViewModel objects for Dagger, fetching the ApiService from the injected
 * provider at construction time.
 */
package com.dralelia.ui.viewmodels;

import com.dralelia.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TripHistoryViewModel_Factory implements Factory<TripHistoryViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  public TripHistoryViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public TripHistoryViewModel get() {
    // The provider is queried on every get and a new view model is returned each time, because
    // nothing is cached in this class.
    return newInstance(apiServiceProvider.get());
  }

  public static TripHistoryViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new TripHistoryViewModel_Factory(apiServiceProvider);
  }

  /**
   * Static entry point for callers that already hold an ApiService and want to skip the provider.
   */
  public static TripHistoryViewModel newInstance(ApiService apiService) {
    return new TripHistoryViewModel(apiService);
  }
}
