/*
 * Builds NavigationViewModel instances from four dependencies: an ApiService, a TripRepository, a
 * LocationService and an OkHttpClient named routingHttpClient. get() resolves all four from the
 * stored providers and passes them to newInstance. create and newInstance let callers build either
 * the factory or the view model directly.
 */
package com.dralelia.ui.viewmodels;

import com.dralelia.api.ApiService;
import com.dralelia.data.repositories.TripRepository;
import com.dralelia.services.LocationService;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NavigationViewModel_Factory implements Factory<NavigationViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<OkHttpClient> routingHttpClientProvider;

  /**
   * Stores the providers without calling them, so no dependency is created until get() runs.
   */
  public NavigationViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<OkHttpClient> routingHttpClientProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.routingHttpClientProvider = routingHttpClientProvider;
  }

  @Override
  public NavigationViewModel get() {
    // Providers are resolved left to right in constructor order. If any one of them fails,
    // construction stops and no view model is returned.
    return newInstance(apiServiceProvider.get(), tripRepositoryProvider.get(), locationServiceProvider.get(), routingHttpClientProvider.get());
  }

  public static NavigationViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<OkHttpClient> routingHttpClientProvider) {
    return new NavigationViewModel_Factory(apiServiceProvider, tripRepositoryProvider, locationServiceProvider, routingHttpClientProvider);
  }

  /**
   * The argument order must match the NavigationViewModel constructor: apiService, tripRepository,
   * locationService, then routingHttpClient.
   */
  public static NavigationViewModel newInstance(ApiService apiService,
      TripRepository tripRepository, LocationService locationService,
      OkHttpClient routingHttpClient) {
    return new NavigationViewModel(apiService, tripRepository, locationService, routingHttpClient);
  }
}
