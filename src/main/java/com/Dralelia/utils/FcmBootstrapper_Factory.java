/*
 * Builds FcmBootstrapper objects for Dagger, combining an AuthManager and a PushTokenRegistrar
 * that it takes from two providers. The create method stores the providers, and get resolves them
 * and delegates to newInstance.
 */
package com.dralelia.utils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FcmBootstrapper_Factory implements Factory<FcmBootstrapper> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<PushTokenRegistrar> pushTokenRegistrarProvider;

  public FcmBootstrapper_Factory(Provider<AuthManager> authManagerProvider,
      Provider<PushTokenRegistrar> pushTokenRegistrarProvider) {
    this.authManagerProvider = authManagerProvider;
    this.pushTokenRegistrarProvider = pushTokenRegistrarProvider;
  }

  @Override
  public FcmBootstrapper get() {
    // The providers are resolved in field order, AuthManager before PushTokenRegistrar, and a new
    // FcmBootstrapper is built on every call because this factory keeps no instance.
    return newInstance(authManagerProvider.get(), pushTokenRegistrarProvider.get());
  }

  public static FcmBootstrapper_Factory create(Provider<AuthManager> authManagerProvider,
      Provider<PushTokenRegistrar> pushTokenRegistrarProvider) {
    return new FcmBootstrapper_Factory(authManagerProvider, pushTokenRegistrarProvider);
  }

  /**
   * Useful when both collaborators already exist and no providers are available.
   */
  public static FcmBootstrapper newInstance(AuthManager authManager,
      PushTokenRegistrar pushTokenRegistrar) {
    return new FcmBootstrapper(authManager, pushTokenRegistrar);
  }
}
