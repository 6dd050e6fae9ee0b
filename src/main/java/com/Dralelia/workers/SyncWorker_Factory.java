/*
 * Builds SyncWorker instances by joining values supplied at creation time with injected
 * dependencies. get() receives the Context and WorkerParameters, fetches the queue repository, API
 * service and trip DAO from their providers, and hands all five to newInstance. It does not
 * implement Factory because two of its arguments exist only when a worker is being created.
 */
package com.dralelia.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.dralelia.api.ApiService;
import com.dralelia.data.database.dao.TripDao;
import com.dralelia.data.repositories.OfflineQueueRepository;

import javax.inject.Provider;

public final class SyncWorker_Factory {
  private final Provider<OfflineQueueRepository> offlineQueueRepositoryProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<TripDao> tripDaoProvider;

  public SyncWorker_Factory(Provider<OfflineQueueRepository> offlineQueueRepositoryProvider,
      Provider<ApiService> apiServiceProvider, Provider<TripDao> tripDaoProvider) {
    this.offlineQueueRepositoryProvider = offlineQueueRepositoryProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.tripDaoProvider = tripDaoProvider;
  }

  public SyncWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, offlineQueueRepositoryProvider.get(), apiServiceProvider.get(), tripDaoProvider.get());
  }

  public static SyncWorker_Factory create(
      Provider<OfflineQueueRepository> offlineQueueRepositoryProvider,
      Provider<ApiService> apiServiceProvider, Provider<TripDao> tripDaoProvider) {
    return new SyncWorker_Factory(offlineQueueRepositoryProvider, apiServiceProvider, tripDaoProvider);
  }

  /**
   * The argument order here must match SyncWorker's constructor: context, parameters, repository,
   * API service, then DAO.
   */
  public static SyncWorker newInstance(Context appContext, WorkerParameters workerParams,
      OfflineQueueRepository offlineQueueRepository, ApiService apiService, TripDao tripDao) {
    return new SyncWorker(appContext, workerParams, offlineQueueRepository, apiService, tripDao);
  }
}
