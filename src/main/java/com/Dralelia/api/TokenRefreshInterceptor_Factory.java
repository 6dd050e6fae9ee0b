/*
 * Dagger factory for TokenRefreshInterceptor, whose one dependency is an AuthManager; get() asks
 * the provider on each call and hands the result to newInstance.
 */
package com.dralelia.api;

import com.dralelia.utils.AuthManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenRefreshInterceptor_Factory implements Factory<TokenRefreshInterceptor> {
  private final Provider<AuthManager> authManagerProvider;

  public TokenRefreshInterceptor_Factory(Provider<AuthManager> authManagerProvider) {
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public TokenRefreshInterceptor get() {
    return newInstance(authManagerProvider.get());
  }

  /**
   * create wraps a provider, while newInstance takes an instance directly.
   */
  public static TokenRefreshInterceptor_Factory create(Provider<AuthManager> authManagerProvider) {
    return new TokenRefreshInterceptor_Factory(authManagerProvider);
  }

  public static TokenRefreshInterceptor newInstance(AuthManager authManager) {
    return new TokenRefreshInterceptor(authManager);
  }
}
