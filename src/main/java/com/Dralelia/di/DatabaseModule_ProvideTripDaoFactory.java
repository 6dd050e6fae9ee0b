/*
 * Builds TripDao objects for injection. get() asks the stored AppDatabase provider for a database
 * and passes it to DatabaseModule.INSTANCE.provideTripDao, and create() is the static way to build
 * the factory.
 */
package com.dralelia.di;

import com.dralelia.data.database.AppDatabase;
import com.dralelia.data.database.dao.TripDao;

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
public final class DatabaseModule_ProvideTripDaoFactory implements Factory<TripDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideTripDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TripDao get() {
    // Nothing is cached here, so each get() repeats both the provider lookup and the module call.
    return provideTripDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideTripDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideTripDaoFactory(databaseProvider);
  }

  public static TripDao provideTripDao(AppDatabase database) {
    // A null TripDao from the module becomes an exception at this point.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideTripDao(database));
  }
}
