/*
 * Builds a GPSManager by calling its constructor directly with a Context from the provider, making
 * a new object on every get().
 */
package com.dralelia.gps;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class GPSManager_Factory implements Factory<GPSManager> {
  private final Provider<Context> contextProvider;

  public GPSManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GPSManager get() {
    return newInstance(contextProvider.get());
  }

  public static GPSManager_Factory create(Provider<Context> contextProvider) {
    return new GPSManager_Factory(contextProvider);
  }

  // Lets callers that already hold a Context build a GPSManager without any provider.
  public static GPSManager newInstance(Context context) {
    return new GPSManager(context);
  }
}
