/*
 * Builds EditProfileViewModel instances. get() takes an ApiService from the stored provider and
 * passes it to newInstance, which runs the constructor.
 */
package com.dralelia.ui.viewmodels;

import com.dralelia.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditProfileViewModel_Factory implements Factory<EditProfileViewModel> {
  /**
   * Held unresolved so that an ApiService is only fetched when get() runs.
   */
  private final Provider<ApiService> apiServiceProvider;

  public EditProfileViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public EditProfileViewModel get() {
    // Constructs a new view model on every call, and no instance is kept.
    return newInstance(apiServiceProvider.get());
  }

  public static EditProfileViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new EditProfileViewModel_Factory(apiServiceProvider);
  }

  public static EditProfileViewModel newInstance(ApiService apiService) {
    return new EditProfileViewModel(apiService);
  }
}
