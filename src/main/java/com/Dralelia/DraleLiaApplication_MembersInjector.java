/*
 * Fills the application object's worker factory and FCM bootstrapper fields. injectMembers takes
 * one value from each provider, worker factory first, and writes it straight into the field
 * through the static helpers; create is a static shortcut for the constructor.
 */
package com.dralelia;

import androidx.hilt.work.HiltWorkerFactory;

import com.dralelia.utils.FcmBootstrapper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DraleLiaApplication_MembersInjector implements MembersInjector<DraleLiaApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<FcmBootstrapper> fcmBootstrapperProvider;

  public DraleLiaApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<FcmBootstrapper> fcmBootstrapperProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.fcmBootstrapperProvider = fcmBootstrapperProvider;
  }

  public static MembersInjector<DraleLiaApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<FcmBootstrapper> fcmBootstrapperProvider) {
    return new DraleLiaApplication_MembersInjector(workerFactoryProvider, fcmBootstrapperProvider);
  }

  @Override
  public void injectMembers(DraleLiaApplication instance) {
    // Each call asks the providers anew, so whether repeated injection reuses an instance depends
    // on the provider's scope.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectFcmBootstrapper(instance, fcmBootstrapperProvider.get());
  }

  public static void injectWorkerFactory(DraleLiaApplication instance,
      HiltWorkerFactory workerFactory) {
    // Direct field assignment needs the field to be visible within the package, not private.
    instance.workerFactory = workerFactory;
  }

  public static void injectFcmBootstrapper(DraleLiaApplication instance,
      FcmBootstrapper fcmBootstrapper) {
    instance.fcmBootstrapper = fcmBootstrapper;
  }
}
