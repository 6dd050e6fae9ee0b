/*
 * Builds NavigationService objects from a Context supplied by the stored provider, one new object
 * per get() call.
 */
package com.dralelia.services;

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
public final class NavigationService_Factory implements Factory<NavigationService> {
  private final Provider<Context> contextProvider;

  public NavigationService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NavigationService get() {
    // The Context is fetched at call time, so the provider is consulted on each get().
    return newInstance(contextProvider.get());
  }

  public static NavigationService_Factory create(Provider<Context> contextProvider) {
    return new NavigationService_Factory(contextProvider);
  }

  // Builds one directly for callers that already have a Context.
  public static NavigationService newInstance(Context context) {
    return new NavigationService(context);
  }
}
