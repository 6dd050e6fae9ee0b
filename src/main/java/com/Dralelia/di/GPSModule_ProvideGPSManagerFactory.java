/*
 * Supplies GPSManager objects. It fetches a Context from its provider and hands it to
 * GPSModule.INSTANCE.provideGPSManager, and each get() goes through the module again.
 */
package com.dralelia.di;

import android.content.Context;

import com.dralelia.gps.GPSManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class GPSModule_ProvideGPSManagerFactory implements Factory<GPSManager> {
  private final Provider<Context> contextProvider;

  public GPSModule_ProvideGPSManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GPSManager get() {
    return provideGPSManager(contextProvider.get());
  }

  // Only stores the provider; no Context is fetched until get() runs.
  public static GPSModule_ProvideGPSManagerFactory create(Provider<Context> contextProvider) {
    return new GPSModule_ProvideGPSManagerFactory(contextProvider);
  }

  public static GPSManager provideGPSManager(Context context) {
    // A null from the module becomes a NullPointerException here rather than an injected null.
    return Preconditions.checkNotNullFromProvides(GPSModule.INSTANCE.provideGPSManager(context));
  }
}
