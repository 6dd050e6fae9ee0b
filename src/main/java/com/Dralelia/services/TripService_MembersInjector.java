/*
 * Fills the WebSocket manager and trip repository fields of an existing TripService. It reads each
 * stored provider once per injectMembers call and assigns the result directly.
 */
package com.dralelia.services;

import com.dralelia.data.repositories.TripRepository;
import com.dralelia.websocket.WebSocketManager;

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
public final class TripService_MembersInjector implements MembersInjector<TripService> {
  // Kept as a provider, so no WebSocketManager is obtained until injection.
  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  public TripService_MembersInjector(Provider<WebSocketManager> webSocketManagerProvider,
      Provider<TripRepository> tripRepositoryProvider) {
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
  }

  public static MembersInjector<TripService> create(
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<TripRepository> tripRepositoryProvider) {
    return new TripService_MembersInjector(webSocketManagerProvider, tripRepositoryProvider);
  }

  @Override
  public void injectMembers(TripService instance) {
    // The WebSocket manager is set first. If the trip repository provider then throws, only that
    // first field is filled.
    injectWebSocketManager(instance, webSocketManagerProvider.get());
    injectTripRepository(instance, tripRepositoryProvider.get());
  }

  public static void injectWebSocketManager(TripService instance,
      WebSocketManager webSocketManager) {
    instance.webSocketManager = webSocketManager;
  }

  // Sets the repository alone, with no null check, so a null argument leaves the field null.
  public static void injectTripRepository(TripService instance, TripRepository tripRepository) {
    instance.tripRepository = tripRepository;
  }
}
