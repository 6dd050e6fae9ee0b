/*
 * Fills a SettlementsActivity's single injected field. injectMembers() takes one DriverRepository
 * from the stored provider and passes it to injectDriverRepository(), which writes the field
 * directly.
 */
package com.dralelia.ui;

import com.dralelia.data.repositories.DriverRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettlementsActivity_MembersInjector implements MembersInjector<SettlementsActivity> {
  private final Provider<DriverRepository> driverRepositoryProvider;

  public SettlementsActivity_MembersInjector(
      Provider<DriverRepository> driverRepositoryProvider) {
    this.driverRepositoryProvider = driverRepositoryProvider;
  }

  public static MembersInjector<SettlementsActivity> create(
      Provider<DriverRepository> driverRepositoryProvider) {
    return new SettlementsActivity_MembersInjector(driverRepositoryProvider);
  }

  @Override
  public void injectMembers(SettlementsActivity instance) {
    injectDriverRepository(instance, driverRepositoryProvider.get());
  }

  /**
   * Direct assignment needs driverRepository on SettlementsActivity to be visible within this
   * package. Calling this again replaces the earlier repository.
   */
  public static void injectDriverRepository(SettlementsActivity instance,
      DriverRepository driverRepository) {
    instance.driverRepository = driverRepository;
  }
}
