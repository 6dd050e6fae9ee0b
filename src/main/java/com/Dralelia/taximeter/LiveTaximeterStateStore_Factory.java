/*
 * Builds a new LiveTaximeterStateStore on every get() or newInstance() call, while create() always
 * returns one factory kept in a lazily initialized holder class.
 */
package com.dralelia.taximeter;

import dagger.internal.Factory;

public final class LiveTaximeterStateStore_Factory implements Factory<LiveTaximeterStateStore> {
  @Override
  public LiveTaximeterStateStore get() {
    return newInstance();
  }

  public static LiveTaximeterStateStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LiveTaximeterStateStore newInstance() {
    return new LiveTaximeterStateStore();
  }

  private static final class InstanceHolder {
    private static final LiveTaximeterStateStore_Factory INSTANCE = new LiveTaximeterStateStore_Factory();
  }
}
