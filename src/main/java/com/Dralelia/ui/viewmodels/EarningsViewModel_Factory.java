/*
 * Builds EarningsViewModel instances. get() resolves a DriverRepository from the stored provider
 * and hands it to newInstance, which calls the constructor.
 */
package com.dralelia.ui.viewmodels;

import com.dralelia.data.repositories.DriverRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EarningsViewModel_Factory implements Factory<EarningsViewModel> {
  private final Provider<DriverRepository> driverRepositoryProvider;

  public EarningsViewModel_Factory(Provider<DriverRepository> driverRepositoryProvider) {
    this.driverRepositoryProvider = driverRepositoryProvider;
  }

  @Override
  public EarningsViewModel get() {
    // Every call constructs a new EarningsViewModel, and nothing is cached here.
    return newInstance(driverRepositoryProvider.get());
  }

  public static EarningsViewModel_Factory create(
      Provider<DriverRepository> driverRepositoryProvider) {
    return new EarningsViewModel_Factory(driverRepositoryProvider);
  }

  /**
   * Lets callers that already hold a DriverRepository build the view model without a Provider.
   */
  public static EarningsViewModel newInstance(DriverRepository driverRepository) {
    return new EarningsViewModel(driverRepository);
  }
}
