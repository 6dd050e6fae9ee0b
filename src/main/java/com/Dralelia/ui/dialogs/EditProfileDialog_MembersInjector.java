/*
 * Injects an ApiService into an EditProfileDialog's apiService field. injectMembers takes it from
 * the stored Provider, and the static injectApiService takes an instance the caller supplies.
 */
package com.dralelia.ui.dialogs;

import com.dralelia.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditProfileDialog_MembersInjector implements MembersInjector<EditProfileDialog> {
  private final Provider<ApiService> apiServiceProvider;

  public EditProfileDialog_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<EditProfileDialog> create(Provider<ApiService> apiServiceProvider) {
    return new EditProfileDialog_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(EditProfileDialog instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(EditProfileDialog instance, ApiService apiService) {
    // The field is assigned directly from another class, so apiService must stay non-private in
    // EditProfileDialog for this to compile.
    instance.apiService = apiService;
  }
}
