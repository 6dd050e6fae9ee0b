/*
 * Builds LocationService objects through its seven-argument constructor. The GPS manager, context,
 * network monitor, offline queue repository, trip persistence helper, WebSocket manager and live
 * taximeter state store all come from stored providers. get() reads every provider once, in the
 * constructor's order, then calls newInstance, which constructs a new LocationService each time.
 * Callers that already hold the dependencies can call newInstance directly.
 */
package com.dralelia.services;

import android.content.Context;

import com.dralelia.data.repositories.OfflineQueueRepository;
import com.dralelia.gps.GPSManager;
import com.dralelia.taximeter.LiveTaximeterStateStore;
import com.dralelia.utils.NetworkMonitor;
import com.dralelia.utils.TripPersistenceHelper;
import com.dralelia.websocket.WebSocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class LocationService_Factory implements Factory<LocationService> {
  // Each provider field is final and set once in the constructor, and none is read until get()
  // runs.
  private final Provider<GPSManager> gpsManagerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<OfflineQueueRepository> offlineQueueRepositoryProvider;

  private final Provider<TripPersistenceHelper> tripPersistenceHelperProvider;

  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<LiveTaximeterStateStore> liveTaximeterStateStoreProvider;

  // Stores the providers only; no dependency is created until get() runs.
  public LocationService_Factory(Provider<GPSManager> gpsManagerProvider,
      Provider<Context> contextProvider, Provider<NetworkMonitor> networkMonitorProvider,
      Provider<OfflineQueueRepository> offlineQueueRepositoryProvider,
      Provider<TripPersistenceHelper> tripPersistenceHelperProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<LiveTaximeterStateStore> liveTaximeterStateStoreProvider) {
    this.gpsManagerProvider = gpsManagerProvider;
    this.contextProvider = contextProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.offlineQueueRepositoryProvider = offlineQueueRepositoryProvider;
    this.tripPersistenceHelperProvider = tripPersistenceHelperProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.liveTaximeterStateStoreProvider = liveTaximeterStateStoreProvider;
  }

  @Override
  public LocationService get() {
    // Java evaluates these arguments left to right, so the providers are read in this order. If
    // one throws, the ones before it have already been called and no LocationService is built.
    return newInstance(gpsManagerProvider.get(), contextProvider.get(), networkMonitorProvider.get(), offlineQueueRepositoryProvider.get(), tripPersistenceHelperProvider.get(), webSocketManagerProvider.get(), liveTaximeterStateStoreProvider.get());
  }

  // Works the same as the constructor and returns a new factory on each call rather than a shared
  // one.
  public static LocationService_Factory create(Provider<GPSManager> gpsManagerProvider,
      Provider<Context> contextProvider, Provider<NetworkMonitor> networkMonitorProvider,
      Provider<OfflineQueueRepository> offlineQueueRepositoryProvider,
      Provider<TripPersistenceHelper> tripPersistenceHelperProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<LiveTaximeterStateStore> liveTaximeterStateStoreProvider) {
    return new LocationService_Factory(gpsManagerProvider, contextProvider, networkMonitorProvider, offlineQueueRepositoryProvider, tripPersistenceHelperProvider, webSocketManagerProvider, liveTaximeterStateStoreProvider);
  }

  // Arguments are passed to the constructor as given, with no checks added here.
  public static LocationService newInstance(GPSManager gpsManager, Context context,
      NetworkMonitor networkMonitor, OfflineQueueRepository offlineQueueRepository,
      TripPersistenceHelper tripPersistenceHelper, WebSocketManager webSocketManager,
      LiveTaximeterStateStore liveTaximeterStateStore) {
    return new LocationService(gpsManager, context, networkMonitor, offlineQueueRepository, tripPersistenceHelper, webSocketManager, liveTaximeterStateStore);
  }
}
