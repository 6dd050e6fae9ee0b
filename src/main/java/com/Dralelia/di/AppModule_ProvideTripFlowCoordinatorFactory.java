/*
 * Supplies TripFlowCoordinator objects by calling AppModule.INSTANCE.provideTripFlowCoordinator(),
 * which takes no inputs. One shared factory object serves all callers, and each get() asks the
 * module again.
 */
package com.dralelia.di;

import com.dralelia.domain.TripFlowCoordinator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideTripFlowCoordinatorFactory implements Factory<TripFlowCoordinator> {
  @Override
  public TripFlowCoordinator get() {
    return provideTripFlowCoordinator();
  }

  public static AppModule_ProvideTripFlowCoordinatorFactory create() {
    // Returns the single instance in InstanceHolder, which is created when that holder class is
    // first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static TripFlowCoordinator provideTripFlowCoordinator() {
    // Throws NullPointerException if the module returns null, so a null coordinator is never
    // handed out.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTripFlowCoordinator());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideTripFlowCoordinatorFactory INSTANCE = new AppModule_ProvideTripFlowCoordinatorFactory();
  }
}
