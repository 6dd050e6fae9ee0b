/*
 * Injects an ApiService into a ChangePasswordDialog's apiService field. injectMembers pulls the
 * value from the stored Provider, while the static injectApiService takes an instance the caller
 * already has.
 */
package com.dralelia.ui.dialogs;

import com.dralelia.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangePasswordDialog_MembersInjector implements MembersInjector<ChangePasswordDialog> {
  private final Provider<ApiService> apiServiceProvider;

  public ChangePasswordDialog_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ChangePasswordDialog> create(
      Provider<ApiService> apiServiceProvider) {
    return new ChangePasswordDialog_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(ChangePasswordDialog instance) {
    // The provider's get() runs on every call, so whether dialogs share one ApiService depends on
    // how that binding is scoped.
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(ChangePasswordDialog instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
