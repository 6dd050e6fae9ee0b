/*
 * Builds TripDetailViewModel instances for Dagger by passing an ApiService taken from the stored
 * provider into the constructor.
 */
package com.dralelia.ui.viewmodels;

import com.dralelia.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TripDetailViewModel_Factory implements Factory<TripDetailViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  public TripDetailViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public TripDetailViewModel get() {
    // Each call asks the provider again and constructs a new view model; whether the ApiService is
    // shared depends on how that provider is scoped.
    return newInstance(apiServiceProvider.get());
  }

  public static TripDetailViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new TripDetailViewModel_Factory(apiServiceProvider);
  }

  /**
   * Lets callers that already hold an ApiService build the view model without going through a
   * provider.
   */
  public static TripDetailViewModel newInstance(ApiService apiService) {
    return new TripDetailViewModel(apiService);
  }
}
