/*
 * Builds MapViewModel instances. get() resolves a LocationService from the stored provider and
 * passes it to newInstance, which calls the constructor.
 */
package com.dralelia.ui.viewmodels;

import com.dralelia.services.LocationService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MapViewModel_Factory implements Factory<MapViewModel> {
  private final Provider<LocationService> locationServiceProvider;

  public MapViewModel_Factory(Provider<LocationService> locationServiceProvider) {
    this.locationServiceProvider = locationServiceProvider;
  }

  @Override
  public MapViewModel get() {
    // Each call yields a new MapViewModel with whatever LocationService the provider returns at
    // that moment.
    return newInstance(locationServiceProvider.get());
  }

  public static MapViewModel_Factory create(Provider<LocationService> locationServiceProvider) {
    return new MapViewModel_Factory(locationServiceProvider);
  }

  public static MapViewModel newInstance(LocationService locationService) {
    return new MapViewModel(locationService);
  }
}
