/*
 * Supplies MeterSessionDao objects. It takes an AppDatabase from the stored provider and passes it
 * to DatabaseModule.INSTANCE.provideMeterSessionDao.
 */
package com.dralelia.di;

import com.dralelia.data.database.AppDatabase;
import com.dralelia.data.database.dao.MeterSessionDao;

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
public final class DatabaseModule_ProvideMeterSessionDaoFactory implements Factory<MeterSessionDao> {
  // The provider is read on every get() call, so this factory never keeps a database of its own.
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideMeterSessionDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public MeterSessionDao get() {
    return provideMeterSessionDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideMeterSessionDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideMeterSessionDaoFactory(databaseProvider);
  }

  public static MeterSessionDao provideMeterSessionDao(AppDatabase database) {
    // Throws NullPointerException if the module returns null, so callers never receive a null DAO.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideMeterSessionDao(database));
  }
}
