/*
 * Supplies the OkHttpClient from NetworkModule.INSTANCE.provideRoutingOkHttpClient, which takes no
 * inputs, through one shared factory object.
 */
package com.dralelia.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class NetworkModule_ProvideRoutingOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideRoutingOkHttpClient();
  }

  public static NetworkModule_ProvideRoutingOkHttpClientFactory create() {
    // Every call returns the same factory, which is built when InstanceHolder is first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideRoutingOkHttpClient() {
    // Rejects a null from the module with a NullPointerException, so no caller gets a null client.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRoutingOkHttpClient());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideRoutingOkHttpClientFactory INSTANCE = new NetworkModule_ProvideRoutingOkHttpClientFactory();
  }
}
