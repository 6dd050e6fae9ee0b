/*
 * Builds StandsViewModel instances. get() resolves an ApiService from the stored provider and
 * passes it to newInstance, which calls the constructor.
 */
package com.dralelia.ui.viewmodels;

import com.dralelia.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StandsViewModel_Factory implements Factory<StandsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  public StandsViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public StandsViewModel get() {
    // There is no caching, so every call creates a separate StandsViewModel.
    return newInstance(apiServiceProvider.get());
  }

  public static StandsViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new StandsViewModel_Factory(apiServiceProvider);
  }

  /**
   * Usable directly when an ApiService is already in hand.
   */
  public static StandsViewModel newInstance(ApiService apiService) {
    return new StandsViewModel(apiService);
  }
}
