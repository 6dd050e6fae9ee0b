/*
 * Builds a TripRepository from an ApiService, a TripDao and an OfflineQueueRepository, each held
 * as a Provider so that nothing is resolved until get runs. get pulls one value from each provider
 * and passes them to newInstance. Callers that already hold the three objects can call newInstance
 * directly.
 */
package com.dralelia.data.repositories;

import com.dralelia.api.ApiService;
import com.dralelia.data.database.dao.TripDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TripRepository_Factory implements Factory<TripRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<TripDao> tripDaoProvider;

  private final Provider<OfflineQueueRepository> offlineQueueRepositoryProvider;

  public TripRepository_Factory(Provider<ApiService> apiServiceProvider,
      Provider<TripDao> tripDaoProvider,
      Provider<OfflineQueueRepository> offlineQueueRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.tripDaoProvider = tripDaoProvider;
    this.offlineQueueRepositoryProvider = offlineQueueRepositoryProvider;
  }

  @Override
  public TripRepository get() {
    // Providers are read left to right, in the constructor's argument order, and a new
    // TripRepository is made on every call.
    return newInstance(apiServiceProvider.get(), tripDaoProvider.get(), offlineQueueRepositoryProvider.get());
  }

  public static TripRepository_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<TripDao> tripDaoProvider,
      Provider<OfflineQueueRepository> offlineQueueRepositoryProvider) {
    return new TripRepository_Factory(apiServiceProvider, tripDaoProvider, offlineQueueRepositoryProvider);
  }

  public static TripRepository newInstance(ApiService apiService, TripDao tripDao,
      OfflineQueueRepository offlineQueueRepository) {
    return new TripRepository(apiService, tripDao, offlineQueueRepository);
  }
}
