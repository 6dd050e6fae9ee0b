/*
 * Supplies LocationDao instances to the injection graph by taking an AppDatabase from the provider
 * given at construction and handing it to DatabaseModule.INSTANCE.provideLocationDao.
 */
package com.dralelia.di;

import com.dralelia.data.database.AppDatabase;
import com.dralelia.data.database.dao.LocationDao;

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
public final class DatabaseModule_ProvideLocationDaoFactory implements Factory<LocationDao> {
  // This provider is queried again on every get(). Whether the same AppDatabase comes back each
  // time depends on the provider, not on this class.
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideLocationDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LocationDao get() {
    return provideLocationDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideLocationDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideLocationDaoFactory(databaseProvider);
  }

  public static LocationDao provideLocationDao(AppDatabase database) {
    // checkNotNullFromProvides throws instead of passing on a null DAO from the module.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideLocationDao(database));
  }
}
