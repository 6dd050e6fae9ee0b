/*
 * Fills seven fields of an existing TaximeterService: GPS manager, location service, API service,
 * network monitor, auth manager, meter session DAO and live taximeter state store. The constructor
 * only stores providers. injectMembers later reads each provider once, in that fixed order, and
 * assigns the result directly to the field, so the fields must be visible from this package. Each
 * static inject method sets one field on its own.
 */
package com.dralelia.services;

import com.dralelia.api.ApiService;
import com.dralelia.data.database.dao.MeterSessionDao;
import com.dralelia.gps.GPSManager;
import com.dralelia.taximeter.LiveTaximeterStateStore;
import com.dralelia.utils.AuthManager;
import com.dralelia.utils.NetworkMonitor;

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
public final class TaximeterService_MembersInjector implements MembersInjector<TaximeterService> {
  private final Provider<GPSManager> gpsManagerProvider;

  // The LocationService also arrives through a provider, so it is obtained only when injectMembers
  // runs.
  private final Provider<LocationService> locationServiceProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<MeterSessionDao> meterSessionDaoProvider;

  private final Provider<LiveTaximeterStateStore> liveTaximeterStateStoreProvider;

  public TaximeterService_MembersInjector(Provider<GPSManager> gpsManagerProvider,
      Provider<LocationService> locationServiceProvider, Provider<ApiService> apiServiceProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<AuthManager> authManagerProvider,
      Provider<MeterSessionDao> meterSessionDaoProvider,
      Provider<LiveTaximeterStateStore> liveTaximeterStateStoreProvider) {
    this.gpsManagerProvider = gpsManagerProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.authManagerProvider = authManagerProvider;
    this.meterSessionDaoProvider = meterSessionDaoProvider;
    this.liveTaximeterStateStoreProvider = liveTaximeterStateStoreProvider;
  }

  // Same as the constructor, but returns the injector typed as the MembersInjector interface.
  public static MembersInjector<TaximeterService> create(Provider<GPSManager> gpsManagerProvider,
      Provider<LocationService> locationServiceProvider, Provider<ApiService> apiServiceProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<AuthManager> authManagerProvider,
      Provider<MeterSessionDao> meterSessionDaoProvider,
      Provider<LiveTaximeterStateStore> liveTaximeterStateStoreProvider) {
    return new TaximeterService_MembersInjector(gpsManagerProvider, locationServiceProvider, apiServiceProvider, networkMonitorProvider, authManagerProvider, meterSessionDaoProvider, liveTaximeterStateStoreProvider);
  }

  @Override
  public void injectMembers(TaximeterService instance) {
    // Order matters only on failure. If a provider throws partway through, the fields before it
    // are already set and those after it keep their prior values.
    injectGpsManager(instance, gpsManagerProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectApiService(instance, apiServiceProvider.get());
    injectNetworkMonitor(instance, networkMonitorProvider.get());
    injectAuthManager(instance, authManagerProvider.get());
    injectMeterSessionDao(instance, meterSessionDaoProvider.get());
    injectLiveTaximeterStateStore(instance, liveTaximeterStateStoreProvider.get());
  }

  public static void injectGpsManager(TaximeterService instance, GPSManager gpsManager) {
    // A direct field write. Passing null stores null, and no check is made.
    instance.gpsManager = gpsManager;
  }

  public static void injectLocationService(TaximeterService instance,
      LocationService locationService) {
    // Sets only this field; the other six are left as they are.
    instance.locationService = locationService;
  }

  public static void injectApiService(TaximeterService instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectNetworkMonitor(TaximeterService instance,
      NetworkMonitor networkMonitor) {
    instance.networkMonitor = networkMonitor;
  }

  public static void injectAuthManager(TaximeterService instance, AuthManager authManager) {
    instance.authManager = authManager;
  }

  public static void injectMeterSessionDao(TaximeterService instance,
      MeterSessionDao meterSessionDao) {
    // Works the same way for the DAO: a plain assignment, so the TaximeterService receives
    // whatever object the provider or caller passed.
    instance.meterSessionDao = meterSessionDao;
  }

  public static void injectLiveTaximeterStateStore(TaximeterService instance,
      LiveTaximeterStateStore liveTaximeterStateStore) {
    // Overwrites any earlier value, so calling injectMembers twice replaces all seven fields with
    // new provider results.
    instance.liveTaximeterStateStore = liveTaximeterStateStore;
  }
}
