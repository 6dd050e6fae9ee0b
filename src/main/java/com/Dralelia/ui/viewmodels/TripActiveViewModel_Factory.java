/*
 * Builds TripActiveViewModel instances from a NavigationService and a TripRepository. get()
 * resolves both from the stored providers and passes them to newInstance, which calls the
 * constructor. create and newInstance let callers build the factory or the view model directly.
 */
package com.dralelia.ui.viewmodels;

import com.dralelia.data.repositories.TripRepository;
import com.dralelia.services.NavigationService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TripActiveViewModel_Factory implements Factory<TripActiveViewModel> {
  private final Provider<NavigationService> navigationServiceProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  public TripActiveViewModel_Factory(Provider<NavigationService> navigationServiceProvider,
      Provider<TripRepository> tripRepositoryProvider) {
    this.navigationServiceProvider = navigationServiceProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
  }

  @Override
  public TripActiveViewModel get() {
    // The NavigationService is resolved before the TripRepository, which matches the constructor's
    // parameter order.
    return newInstance(navigationServiceProvider.get(), tripRepositoryProvider.get());
  }

  public static TripActiveViewModel_Factory create(
      Provider<NavigationService> navigationServiceProvider,
      Provider<TripRepository> tripRepositoryProvider) {
    return new TripActiveViewModel_Factory(navigationServiceProvider, tripRepositoryProvider);
  }

  /**
   * The parameter order here must follow the TripActiveViewModel constructor; swapping the two
   * types would fail to compile.
   */
  public static TripActiveViewModel newInstance(NavigationService navigationService,
      TripRepository tripRepository) {
    return new TripActiveViewModel(navigationService, tripRepository);
  }
}
