/*
 * Builds MainViewModel instances from eleven providers. They cover the API, location, trips,
 * network state, auth, the web socket, the offline queue, trip persistence, driver data, trip flow
 * coordination and an Android Context. Each provider is stored once when the factory is built.
 * get() resolves all of them and hands the results to newInstance(), which calls the MainViewModel
 * constructor directly. create() is the static way to build a factory from the same eleven
 * providers.
 */
package com.dralelia.ui;

import android.content.Context;

import com.dralelia.api.ApiService;
import com.dralelia.data.repositories.DriverRepository;
import com.dralelia.data.repositories.OfflineQueueRepository;
import com.dralelia.data.repositories.TripRepository;
import com.dralelia.domain.TripFlowCoordinator;
import com.dralelia.services.LocationService;
import com.dralelia.utils.AuthManager;
import com.dralelia.utils.NetworkMonitor;
import com.dralelia.utils.TripPersistenceHelper;
import com.dralelia.websocket.WebSocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<OfflineQueueRepository> offlineQueueRepositoryProvider;

  private final Provider<TripPersistenceHelper> tripPersistenceHelperProvider;

  private final Provider<DriverRepository> driverRepositoryProvider;

  private final Provider<TripFlowCoordinator> tripFlowCoordinatorProvider;

  /**
   * Its value is passed last to the constructor. Which Context it yields is decided by the
   * provider passed in, not here.
   */
  private final Provider<Context> contextProvider;

  /**
   * Stores the providers without calling them, so no dependency is built until get() runs. The
   * parameter order here matches create() and the field list.
   */
  public MainViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<AuthManager> authManagerProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<OfflineQueueRepository> offlineQueueRepositoryProvider,
      Provider<TripPersistenceHelper> tripPersistenceHelperProvider,
      Provider<DriverRepository> driverRepositoryProvider,
      Provider<TripFlowCoordinator> tripFlowCoordinatorProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.authManagerProvider = authManagerProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.offlineQueueRepositoryProvider = offlineQueueRepositoryProvider;
    this.tripPersistenceHelperProvider = tripPersistenceHelperProvider;
    this.driverRepositoryProvider = driverRepositoryProvider;
    this.tripFlowCoordinatorProvider = tripFlowCoordinatorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MainViewModel get() {
    // Resolves the eleven providers in field order on every call, so each get() yields a new
    // MainViewModel. Whether the dependencies themselves are new or shared depends on each
    // provider. If any provider throws, no view model is built.
    return newInstance(apiServiceProvider.get(), locationServiceProvider.get(), tripRepositoryProvider.get(), networkMonitorProvider.get(), authManagerProvider.get(), webSocketManagerProvider.get(), offlineQueueRepositoryProvider.get(), tripPersistenceHelperProvider.get(), driverRepositoryProvider.get(), tripFlowCoordinatorProvider.get(), contextProvider.get());
  }

  /**
   * Only wraps the providers, so it behaves the same as calling the constructor with the same
   * arguments in the same order.
   */
  public static MainViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<AuthManager> authManagerProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<OfflineQueueRepository> offlineQueueRepositoryProvider,
      Provider<TripPersistenceHelper> tripPersistenceHelperProvider,
      Provider<DriverRepository> driverRepositoryProvider,
      Provider<TripFlowCoordinator> tripFlowCoordinatorProvider,
      Provider<Context> contextProvider) {
    return new MainViewModel_Factory(apiServiceProvider, locationServiceProvider, tripRepositoryProvider, networkMonitorProvider, authManagerProvider, webSocketManagerProvider, offlineQueueRepositoryProvider, tripPersistenceHelperProvider, driverRepositoryProvider, tripFlowCoordinatorProvider, contextProvider);
  }

  /**
   * Takes dependencies that are already built, so it can create a view model without any
   * providers. The argument order mirrors the MainViewModel constructor. Adding or reordering a
   * constructor parameter means changing this method, get(), create() and the factory constructor
   * together.
   */
  public static MainViewModel newInstance(ApiService apiService,
      LocationService locationService, TripRepository tripRepository,
      NetworkMonitor networkMonitor, AuthManager authManager, WebSocketManager webSocketManager,
      OfflineQueueRepository offlineQueueRepository, TripPersistenceHelper tripPersistenceHelper,
      DriverRepository driverRepository, TripFlowCoordinator tripFlowCoordinator, Context context) {
    return new MainViewModel(apiService, locationService, tripRepository, networkMonitor, authManager, webSocketManager, offlineQueueRepository, tripPersistenceHelper, driverRepository, tripFlowCoordinator, context);
  }
}
