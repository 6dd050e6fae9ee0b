/*
 * Fills a MapActivity's injected fields. injectMembers() pulls an ApiService, a TripRepository and
 * an OkHttpClient from three providers and writes each one through its own static setter. The HTTP
 * client is the one qualified by the name "routing", so the provider passed for it must come from
 * that qualified binding and not from any other OkHttpClient.
 */
package com.dralelia.ui;

import com.dralelia.api.ApiService;
import com.dralelia.data.repositories.TripRepository;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Named;
import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class MapActivity_MembersInjector implements MembersInjector<MapActivity> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<OkHttpClient> routingHttpClientProvider;

  public MapActivity_MembersInjector(Provider<ApiService> apiServiceProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<OkHttpClient> routingHttpClientProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.routingHttpClientProvider = routingHttpClientProvider;
  }

  public static MembersInjector<MapActivity> create(Provider<ApiService> apiServiceProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<OkHttpClient> routingHttpClientProvider) {
    return new MapActivity_MembersInjector(apiServiceProvider, tripRepositoryProvider, routingHttpClientProvider);
  }

  /**
   * Sets the fields in the order API service, trip repository, routing client, and each call asks
   * every provider again.
   */
  @Override
  public void injectMembers(MapActivity instance) {
    injectApiService(instance, apiServiceProvider.get());
    injectTripRepository(instance, tripRepositoryProvider.get());
    injectRoutingHttpClient(instance, routingHttpClientProvider.get());
  }

  public static void injectApiService(MapActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectTripRepository(MapActivity instance, TripRepository tripRepository) {
    instance.tripRepository = tripRepository;
  }

  /**
   * The signature string names the exact field being set, and the qualifier marks which
   * OkHttpClient binding belongs here. Both must follow the field if it is renamed or given a
   * different qualifier.
   */
  @InjectedFieldSignature("com.dralelia.ui.MapActivity.routingHttpClient")
  @Named("routing")
  public static void injectRoutingHttpClient(MapActivity instance, OkHttpClient routingHttpClient) {
    instance.routingHttpClient = routingHttpClient;
  }
}
