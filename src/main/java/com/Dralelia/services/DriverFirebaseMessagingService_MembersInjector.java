/*
 * Fills four fields of an existing DriverFirebaseMessagingService: the push-token registrar, auth
 * manager, notification manager and trip repository. injectMembers pulls one value from each
 * stored provider, in that order, and writes it straight into the matching field, so those fields
 * must be reachable from this package. The static inject methods each set a single field and can
 * be used without providers.
 */
package com.dralelia.services;

import com.dralelia.data.repositories.TripRepository;
import com.dralelia.utils.AuthManager;
import com.dralelia.utils.PushTokenRegistrar;
import com.dralelia.utils.TaxiNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class DriverFirebaseMessagingService_MembersInjector implements MembersInjector<DriverFirebaseMessagingService> {
  // Providers are stored rather than values, so each dependency is obtained at injection time, not
  // when the injector is built.
  private final Provider<PushTokenRegistrar> pushTokenRegistrarProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<TaxiNotificationManager> notificationManagerProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  public DriverFirebaseMessagingService_MembersInjector(
      Provider<PushTokenRegistrar> pushTokenRegistrarProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<TaxiNotificationManager> notificationManagerProvider,
      Provider<TripRepository> tripRepositoryProvider) {
    this.pushTokenRegistrarProvider = pushTokenRegistrarProvider;
    this.authManagerProvider = authManagerProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
  }

  // Returns the injector typed as the MembersInjector interface. Storing the providers here
  // fetches nothing yet.
  public static MembersInjector<DriverFirebaseMessagingService> create(
      Provider<PushTokenRegistrar> pushTokenRegistrarProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<TaxiNotificationManager> notificationManagerProvider,
      Provider<TripRepository> tripRepositoryProvider) {
    return new DriverFirebaseMessagingService_MembersInjector(pushTokenRegistrarProvider, authManagerProvider, notificationManagerProvider, tripRepositoryProvider);
  }

  @Override
  public void injectMembers(DriverFirebaseMessagingService instance) {
    // The assignments run in this order. If a provider throws, the fields set before it stay set
    // and the later ones are left untouched.
    injectPushTokenRegistrar(instance, pushTokenRegistrarProvider.get());
    injectAuthManager(instance, authManagerProvider.get());
    injectNotificationManager(instance, notificationManagerProvider.get());
    injectTripRepository(instance, tripRepositoryProvider.get());
  }

  public static void injectPushTokenRegistrar(DriverFirebaseMessagingService instance,
      PushTokenRegistrar pushTokenRegistrar) {
    // A plain field write with no null check, so a null argument leaves the field null.
    instance.pushTokenRegistrar = pushTokenRegistrar;
  }

  public static void injectAuthManager(DriverFirebaseMessagingService instance,
      AuthManager authManager) {
    instance.authManager = authManager;
  }

  public static void injectNotificationManager(DriverFirebaseMessagingService instance,
      TaxiNotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }

  public static void injectTripRepository(DriverFirebaseMessagingService instance,
      TripRepository tripRepository) {
    instance.tripRepository = tripRepository;
  }
}
