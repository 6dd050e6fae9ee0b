/*
 * Builds TaxiNotificationManager objects for Dagger, giving each one a Context resolved from the
 * stored provider.
 */
package com.dralelia.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaxiNotificationManager_Factory implements Factory<TaxiNotificationManager> {
  private final Provider<Context> contextProvider;

  public TaxiNotificationManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TaxiNotificationManager get() {
    // A new manager is created on every call; whether the Context is shared depends on the
    // provider that supplies it.
    return newInstance(contextProvider.get());
  }

  public static TaxiNotificationManager_Factory create(Provider<Context> contextProvider) {
    return new TaxiNotificationManager_Factory(contextProvider);
  }

  /**
   * Builds a manager directly from a Context that the caller already holds.
   */
  public static TaxiNotificationManager newInstance(Context context) {
    return new TaxiNotificationManager(context);
  }
}
