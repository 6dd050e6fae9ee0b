/*
 * Supplies the OkHttpClient built by NetworkModule.INSTANCE.provideOkHttpClient from an
 * AuthInterceptor and a TokenRefreshInterceptor. get() fetches both interceptors from their
 * providers, auth first, and the static method rejects a null client.
 */
package com.dralelia.di;

import com.dralelia.api.AuthInterceptor;
import com.dralelia.api.TokenRefreshInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  // Read once per get() call; the factory holds providers, not interceptor objects.
  private final Provider<AuthInterceptor> authInterceptorProvider;

  private final Provider<TokenRefreshInterceptor> tokenRefreshInterceptorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<TokenRefreshInterceptor> tokenRefreshInterceptorProvider) {
    this.authInterceptorProvider = authInterceptorProvider;
    this.tokenRefreshInterceptorProvider = tokenRefreshInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The auth interceptor is fetched before the token-refresh one, and if either provider throws,
    // no client is built.
    return provideOkHttpClient(authInterceptorProvider.get(), tokenRefreshInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<TokenRefreshInterceptor> tokenRefreshInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(authInterceptorProvider, tokenRefreshInterceptorProvider);
  }

  // Callers that already have both interceptors can use this directly and skip the providers.
  public static OkHttpClient provideOkHttpClient(AuthInterceptor authInterceptor,
      TokenRefreshInterceptor tokenRefreshInterceptor) {
    // Throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(authInterceptor, tokenRefreshInterceptor));
  }
}
