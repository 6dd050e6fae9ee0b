/*
 * Builds TripPersistenceHelper objects for Dagger, giving each one a Context taken from the
 * injected provider.
 */
package com.dralelia.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TripPersistenceHelper_Factory implements Factory<TripPersistenceHelper> {
  private final Provider<Context> contextProvider;

  public TripPersistenceHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TripPersistenceHelper get() {
    // The provider is resolved on each call and a new helper is returned each time, because this
    // factory stores no instance.
    return newInstance(contextProvider.get());
  }

  public static TripPersistenceHelper_Factory create(Provider<Context> contextProvider) {
    return new TripPersistenceHelper_Factory(contextProvider);
  }

  /**
   * Lets code that already holds a Context build the helper without a provider.
   */
  public static TripPersistenceHelper newInstance(Context context) {
    return new TripPersistenceHelper(context);
  }
}
