/*
 * Builds StatsService objects from a DriverRepository and a TripDao, each taken from its stored
 * provider when get() is called.
 */
package com.dralelia.services;

import com.dralelia.data.database.dao.TripDao;
import com.dralelia.data.repositories.DriverRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class StatsService_Factory implements Factory<StatsService> {
  private final Provider<DriverRepository> driverRepositoryProvider;

  private final Provider<TripDao> tripDaoProvider;

  public StatsService_Factory(Provider<DriverRepository> driverRepositoryProvider,
      Provider<TripDao> tripDaoProvider) {
    this.driverRepositoryProvider = driverRepositoryProvider;
    this.tripDaoProvider = tripDaoProvider;
  }

  @Override
  public StatsService get() {
    // The driver repository provider is read before the TripDao provider, and a failure in either
    // means no StatsService is made.
    return newInstance(driverRepositoryProvider.get(), tripDaoProvider.get());
  }

  public static StatsService_Factory create(Provider<DriverRepository> driverRepositoryProvider,
      Provider<TripDao> tripDaoProvider) {
    // Each call returns a new factory wrapping the given providers.
    return new StatsService_Factory(driverRepositoryProvider, tripDaoProvider);
  }

  // Builds one directly from dependencies already at hand, skipping the providers.
  public static StatsService newInstance(DriverRepository driverRepository, TripDao tripDao) {
    return new StatsService(driverRepository, tripDao);
  }
}
