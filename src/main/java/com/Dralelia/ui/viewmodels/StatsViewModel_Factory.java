/*
 * Builds StatsViewModel instances. get() fetches a StatsService from the stored provider and
 * passes it to newInstance, which calls the constructor.
 */
package com.dralelia.ui.viewmodels;

import com.dralelia.services.StatsService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatsViewModel_Factory implements Factory<StatsViewModel> {
  private final Provider<StatsService> statsServiceProvider;

  public StatsViewModel_Factory(Provider<StatsService> statsServiceProvider) {
    this.statsServiceProvider = statsServiceProvider;
  }

  @Override
  public StatsViewModel get() {
    // Each call creates a new StatsViewModel; whether the StatsService is shared depends on how
    // that binding is scoped.
    return newInstance(statsServiceProvider.get());
  }

  public static StatsViewModel_Factory create(Provider<StatsService> statsServiceProvider) {
    return new StatsViewModel_Factory(statsServiceProvider);
  }

  public static StatsViewModel newInstance(StatsService statsService) {
    return new StatsViewModel(statsService);
  }
}
