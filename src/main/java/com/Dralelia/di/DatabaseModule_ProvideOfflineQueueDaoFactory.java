/*
 * Supplies OfflineQueueDao objects. It takes an AppDatabase from the stored provider and passes it
 * to DatabaseModule.INSTANCE.provideOfflineQueueDao.
 */
package com.dralelia.di;

import com.dralelia.data.database.AppDatabase;
import com.dralelia.data.database.dao.OfflineQueueDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class DatabaseModule_ProvideOfflineQueueDaoFactory implements Factory<OfflineQueueDao> {
  // The provider is read on every get() call, so this factory never keeps a database of its own.
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideOfflineQueueDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public OfflineQueueDao get() {
    return provideOfflineQueueDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideOfflineQueueDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideOfflineQueueDaoFactory(databaseProvider);
  }

  public static OfflineQueueDao provideOfflineQueueDao(AppDatabase database) {
    // Throws NullPointerException if the module returns null, so callers never receive a null DAO.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideOfflineQueueDao(database));
  }
}
