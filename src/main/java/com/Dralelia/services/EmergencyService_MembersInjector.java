/*
 * Sets the apiService field of an existing EmergencyService, taking the value from the stored
 * provider on each injectMembers call.
 */
package com.dralelia.services;

import com.dralelia.api.ApiService;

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
public final class EmergencyService_MembersInjector implements MembersInjector<EmergencyService> {
  private final Provider<ApiService> apiServiceProvider;

  public EmergencyService_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<EmergencyService> create(Provider<ApiService> apiServiceProvider) {
    return new EmergencyService_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(EmergencyService instance) {
    // The provider is read only here, at injection time, not when the injector is created.
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(EmergencyService instance, ApiService apiService) {
    // Writes the field directly, so apiService must be visible to this package.
    instance.apiService = apiService;
  }
}
