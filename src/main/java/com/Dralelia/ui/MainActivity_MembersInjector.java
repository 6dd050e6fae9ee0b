/*
 * Fills a MainActivity's injected fields. injectMembers() takes one TripPersistenceHelper and one
 * AuthManager from its providers and writes them into the activity through two static setters, and
 * each setter can also be called on its own.
 */
package com.dralelia.ui;

import com.dralelia.utils.AuthManager;
import com.dralelia.utils.TripPersistenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<TripPersistenceHelper> tripPersistenceHelperProvider;

  private final Provider<AuthManager> authManagerProvider;

  public MainActivity_MembersInjector(Provider<TripPersistenceHelper> tripPersistenceHelperProvider,
      Provider<AuthManager> authManagerProvider) {
    this.tripPersistenceHelperProvider = tripPersistenceHelperProvider;
    this.authManagerProvider = authManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<TripPersistenceHelper> tripPersistenceHelperProvider,
      Provider<AuthManager> authManagerProvider) {
    return new MainActivity_MembersInjector(tripPersistenceHelperProvider, authManagerProvider);
  }

  /**
   * Sets tripPersistenceHelper before authManager. Each call asks both providers again, so
   * injecting the same activity twice overwrites both fields.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectTripPersistenceHelper(instance, tripPersistenceHelperProvider.get());
    injectAuthManager(instance, authManagerProvider.get());
  }

  /**
   * Assigns the field directly, so MainActivity.tripPersistenceHelper must stay visible within
   * this package and cannot be private.
   */
  public static void injectTripPersistenceHelper(MainActivity instance,
      TripPersistenceHelper tripPersistenceHelper) {
    instance.tripPersistenceHelper = tripPersistenceHelper;
  }

  public static void injectAuthManager(MainActivity instance, AuthManager authManager) {
    instance.authManager = authManager;
  }
}
