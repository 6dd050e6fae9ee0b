/*
 * Builds LoginViewModel instances from three providers. get() pulls one AuthManager, one
 * ApiService and one FcmBootstrapper, then passes them to newInstance(), which calls the
 * LoginViewModel constructor directly. create() wraps the same three providers in a new factory,
 * and the factory keeps them for its whole life.
 */
package com.dralelia.ui;

import com.dralelia.api.ApiService;
import com.dralelia.utils.AuthManager;
import com.dralelia.utils.FcmBootstrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<FcmBootstrapper> fcmBootstrapperProvider;

  public LoginViewModel_Factory(Provider<AuthManager> authManagerProvider,
      Provider<ApiService> apiServiceProvider, Provider<FcmBootstrapper> fcmBootstrapperProvider) {
    this.authManagerProvider = authManagerProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.fcmBootstrapperProvider = fcmBootstrapperProvider;
  }

  /**
   * Each call asks all three providers again and builds a new view model. The argument order must
   * match the LoginViewModel constructor.
   */
  @Override
  public LoginViewModel get() {
    return newInstance(authManagerProvider.get(), apiServiceProvider.get(), fcmBootstrapperProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AuthManager> authManagerProvider,
      Provider<ApiService> apiServiceProvider, Provider<FcmBootstrapper> fcmBootstrapperProvider) {
    return new LoginViewModel_Factory(authManagerProvider, apiServiceProvider, fcmBootstrapperProvider);
  }

  public static LoginViewModel newInstance(AuthManager authManager, ApiService apiService,
      FcmBootstrapper fcmBootstrapper) {
    return new LoginViewModel(authManager, apiService, fcmBootstrapper);
  }
}
