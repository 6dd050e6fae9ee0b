/*
 * Supplies OfflineQueueRepository instances to the Dagger graph by wrapping a single
 * OfflineQueueDao provider. get fetches the DAO and hands it to newInstance, which is the only
 * place here that calls the constructor.
 */
package com.dralelia.data.repositories;

import com.dralelia.data.database.dao.OfflineQueueDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineQueueRepository_Factory implements Factory<OfflineQueueRepository> {
  private final Provider<OfflineQueueDao> offlineQueueDaoProvider;

  public OfflineQueueRepository_Factory(Provider<OfflineQueueDao> offlineQueueDaoProvider) {
    this.offlineQueueDaoProvider = offlineQueueDaoProvider;
  }

  @Override
  public OfflineQueueRepository get() {
    // Each call builds a new repository around the DAO the provider returns at that moment.
    return newInstance(offlineQueueDaoProvider.get());
  }

  public static OfflineQueueRepository_Factory create(
      Provider<OfflineQueueDao> offlineQueueDaoProvider) {
    return new OfflineQueueRepository_Factory(offlineQueueDaoProvider);
  }

  public static OfflineQueueRepository newInstance(OfflineQueueDao offlineQueueDao) {
    return new OfflineQueueRepository(offlineQueueDao);
  }
}
