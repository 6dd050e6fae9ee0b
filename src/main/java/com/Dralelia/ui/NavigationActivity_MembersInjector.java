/*
 * Fills a NavigationActivity's injected fields. injectMembers() pulls an ApiService, a
 * LocationService and an OkHttpClient from three providers and writes each one through its own
 * static setter. The HTTP client is the one qualified by the name "routing", so the provider
 * passed for it must come from that qualified binding and not from any other OkHttpClient.
 */
package com.dralelia.ui;

import com.dralelia.api.ApiService;
import com.dralelia.services.LocationService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Named;
import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NavigationActivity_MembersInjector implements MembersInjector<NavigationActivity> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<OkHttpClient> routingHttpClientProvider;

  public NavigationActivity_MembersInjector(Provider<ApiService> apiServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<OkHttpClient> routingHttpClientProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.routingHttpClientProvider = routingHttpClientProvider;
  }

  public static MembersInjector<NavigationActivity> create(
      Provider<ApiService> apiServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<OkHttpClient> routingHttpClientProvider) {
    return new NavigationActivity_MembersInjector(apiServiceProvider, locationServiceProvider, routingHttpClientProvider);
  }

  /**
   * Sets the fields in the order API service, location service, routing client, and each call asks
   * every provider again.
   */
  @Override
  public void injectMembers(NavigationActivity instance) {
    injectApiService(instance, apiServiceProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectRoutingHttpClient(instance, routingHttpClientProvider.get());
  }

  public static void injectApiService(NavigationActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  /**
   * Assigns the field directly, so NavigationActivity.locationService must stay visible within
   * this package.
   */
  public static void injectLocationService(NavigationActivity instance,
      LocationService locationService) {
    instance.locationService = locationService;
  }

  /**
   * The signature string names the exact field being set, and the qualifier picks the routing
   * OkHttpClient binding. Keep both in step with the field.
   */
  @InjectedFieldSignature("com.dralelia.ui.NavigationActivity.routingHttpClient")
  @Named("routing")
  public static void injectRoutingHttpClient(NavigationActivity instance,
      OkHttpClient routingHttpClient) {
    instance.routingHttpClient = routingHttpClient;
  }
}
