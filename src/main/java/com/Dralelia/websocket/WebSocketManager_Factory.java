/*
 * Supplies WebSocketManager instances for Dagger injection: get() takes an AuthManager and an
 * OkHttpClient from their providers and passes them to newInstance, which calls the constructor
 * directly.
 */
package com.dralelia.websocket;

import com.dralelia.utils.AuthManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class WebSocketManager_Factory implements Factory<WebSocketManager> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public WebSocketManager_Factory(Provider<AuthManager> authManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.authManagerProvider = authManagerProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public WebSocketManager get() {
    // Each call asks both providers again and builds a new manager, so any sharing of the client
    // or auth manager comes only from how those providers are scoped.
    return newInstance(authManagerProvider.get(), okHttpClientProvider.get());
  }

  public static WebSocketManager_Factory create(Provider<AuthManager> authManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new WebSocketManager_Factory(authManagerProvider, okHttpClientProvider);
  }

  public static WebSocketManager newInstance(AuthManager authManager, OkHttpClient okHttpClient) {
    return new WebSocketManager(authManager, okHttpClient);
  }
}
