/*
 * Builds ProfileViewModel instances from an ApiService, an AuthManager, a DriverRepository and an
 * Android Context. get() pulls one value from each stored provider and forwards them to
 * newInstance, which calls the constructor in the same order.
 */
package com.dralelia.ui.viewmodels;

import android.content.Context;

import com.dralelia.api.ApiService;
import com.dralelia.data.repositories.DriverRepository;
import com.dralelia.utils.AuthManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<DriverRepository> driverRepositoryProvider;

  /**
   * The Context arrives through a Provider like the other dependencies, so which Context is
   * supplied is decided by its binding.
   */
  private final Provider<Context> contextProvider;

  public ProfileViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<DriverRepository> driverRepositoryProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authManagerProvider = authManagerProvider;
    this.driverRepositoryProvider = driverRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileViewModel get() {
    // The four get() calls run in argument order on every invocation, so each view model may
    // receive fresh instances unless those bindings are scoped.
    return newInstance(apiServiceProvider.get(), authManagerProvider.get(), driverRepositoryProvider.get(), contextProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<DriverRepository> driverRepositoryProvider, Provider<Context> contextProvider) {
    return new ProfileViewModel_Factory(apiServiceProvider, authManagerProvider, driverRepositoryProvider, contextProvider);
  }

  /**
   * A static path for callers that already hold all four values.
   */
  public static ProfileViewModel newInstance(ApiService apiService, AuthManager authManager,
      DriverRepository driverRepository, Context context) {
    return new ProfileViewModel(apiService, authManager, driverRepository, context);
  }
}
