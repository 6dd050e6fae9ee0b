/*
 * Declares the dependency-injection component tree for the app: a singleton root with child
 * components for activity-retained scope, activities, view models, fragments, views, views inside
 * fragments, and services. Each small builder module names one subcomponent and binds its Builder
 * to the matching Hilt builder interface, so Hilt's component managers can create children without
 * knowing these concrete classes. A parent installs its children's builder modules: SingletonC
 * installs ActivityRetainedC and ServiceC, ActivityRetainedC installs ActivityC and ViewModelC,
 * ActivityC installs FragmentC and ViewC, and FragmentC installs ViewWithFragmentC. The injector
 * interfaces each component extends give the listed Android classes their inject methods in that
 * component.
 */
package com.dralelia;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.dralelia.di.AppModule;
import com.dralelia.di.DatabaseModule;
import com.dralelia.di.GPSModule;
import com.dralelia.di.NetworkModule;
import com.dralelia.services.DriverFirebaseMessagingService_GeneratedInjector;
import com.dralelia.services.EmergencyService_GeneratedInjector;
import com.dralelia.services.LocationTrackingService_GeneratedInjector;
import com.dralelia.services.TaximeterService_GeneratedInjector;
import com.dralelia.services.TripService_GeneratedInjector;
import com.dralelia.ui.EarningsActivity_GeneratedInjector;
import com.dralelia.ui.EditProfileActivity_GeneratedInjector;
import com.dralelia.ui.LoginActivity_GeneratedInjector;
import com.dralelia.ui.LoginViewModel_HiltModules;
import com.dralelia.ui.MainActivity_GeneratedInjector;
import com.dralelia.ui.MainViewModel_HiltModules;
import com.dralelia.ui.MapActivity_GeneratedInjector;
import com.dralelia.ui.NavigationActivity_GeneratedInjector;
import com.dralelia.ui.ProfileActivity_GeneratedInjector;
import com.dralelia.ui.SettingsActivity_GeneratedInjector;
import com.dralelia.ui.SettlementsActivity_GeneratedInjector;
import com.dralelia.ui.StandsActivity_GeneratedInjector;
import com.dralelia.ui.TripDetailActivity_GeneratedInjector;
import com.dralelia.ui.TripsActivity_GeneratedInjector;
import com.dralelia.ui.dialogs.ChangePasswordDialog_GeneratedInjector;
import com.dralelia.ui.dialogs.EditProfileDialog_GeneratedInjector;
import com.dralelia.ui.fragments.StatsFragment_GeneratedInjector;
import com.dralelia.ui.fragments.TripActiveFragment_GeneratedInjector;
import com.dralelia.ui.fragments.TripHistoryFragment_GeneratedInjector;
import com.dralelia.ui.viewmodels.EarningsViewModel_HiltModules;
import com.dralelia.ui.viewmodels.EditProfileViewModel_HiltModules;
import com.dralelia.ui.viewmodels.MapViewModel_HiltModules;
import com.dralelia.ui.viewmodels.NavigationViewModel_HiltModules;
import com.dralelia.ui.viewmodels.ProfileViewModel_HiltModules;
import com.dralelia.ui.viewmodels.SettingsViewModel_HiltModules;
import com.dralelia.ui.viewmodels.StandsViewModel_HiltModules;
import com.dralelia.ui.viewmodels.StatsViewModel_HiltModules;
import com.dralelia.ui.viewmodels.TripActiveViewModel_HiltModules;
import com.dralelia.ui.viewmodels.TripDetailViewModel_HiltModules;
import com.dralelia.ui.viewmodels.TripHistoryViewModel_HiltModules;
import com.dralelia.workers.SyncWorker_HiltModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Only the nested types matter; the outer class exists to group them under one name.
 */
public final class DraleLiaApplication_HiltComponents {
  /**
   * The private constructor means the holder is never instantiated.
   */
  private DraleLiaApplication_HiltComponents() {
  }

  /**
   * Installed by FragmentC, so a view attached to a fragment gets a component whose parent is that
   * fragment's component and can see its bindings.
   */
  @Module(
      subcomponents = DraleLiaApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, so every fragment component is a child of the hosting activity's
   * component.
   */
  @Module(
      subcomponents = DraleLiaApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Also installed by ActivityC; views not tied to a fragment get a child of the activity
   * component instead of ViewWithFragmentC.
   */
  @Module(
      subcomponents = DraleLiaApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, so view model components hang off the retained component
   * rather than an individual activity instance and can outlive an activity recreation.
   */
  @Module(
      subcomponents = DraleLiaApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, so activity components are created beneath the retained
   * component that ActivityComponentManager reaches through its entry point.
   */
  @Module(
      subcomponents = DraleLiaApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by the root SingletonC, making the retained component the first level below
   * application scope.
   */
  @Module(
      subcomponents = DraleLiaApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by SingletonC, so services get a component directly under the application and share
   * no bindings with any activity.
   */
  @Module(
      subcomponents = DraleLiaApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Has no modules and no injector interfaces, so it only offers bindings inherited from FragmentC
   * and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Gives the two dialogs and three fragments listed their inject methods; FragmentEntryPoint lets
   * a fragment obtain its default view model factory from this component.
   */
  @Subcomponent(
      modules = DraleLiaApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements ChangePasswordDialog_GeneratedInjector,
      EditProfileDialog_GeneratedInjector,
      StatsFragment_GeneratedInjector,
      TripActiveFragment_GeneratedInjector,
      TripHistoryFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * A leaf like ViewWithFragmentC, with no modules of its own.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each BindsModule contributes one view model to what HiltViewModelFactory reads through
   * ViewModelFactoriesEntryPoint; the same thirteen view models appear among ActivityRetainedC's
   * key modules, so a new view model needs an entry in both lists.
   */
  @Subcomponent(
      modules = {
      EarningsViewModel_HiltModules.BindsModule.class, 
      EditProfileViewModel_HiltModules.BindsModule.class, 
      HiltWrapper_HiltViewModelFactory_ViewModelModule.class, 
      LoginViewModel_HiltModules.BindsModule.class, 
      MainViewModel_HiltModules.BindsModule.class, 
      MapViewModel_HiltModules.BindsModule.class, 
      NavigationViewModel_HiltModules.BindsModule.class, 
      ProfileViewModel_HiltModules.BindsModule.class, 
      SettingsViewModel_HiltModules.BindsModule.class, 
      StandsViewModel_HiltModules.BindsModule.class, 
      StatsViewModel_HiltModules.BindsModule.class, 
      TripActiveViewModel_HiltModules.BindsModule.class, 
      TripDetailViewModel_HiltModules.BindsModule.class, 
      TripHistoryViewModel_HiltModules.BindsModule.class
  }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Gives the twelve listed activities their inject methods; its entry points let Hilt fetch the
   * default view model factories and the builders for FragmentC and ViewC from an activity.
   */
  @Subcomponent(
      modules = {
      HiltWrapper_ActivityModule.class, 
      HiltWrapper_DefaultViewModelFactories_ActivityModule.class, 
      DraleLiaApplication_HiltComponents.FragmentCBuilderModule.class, 
      DraleLiaApplication_HiltComponents.ViewCBuilderModule.class
  }
  )
  public abstract static class ActivityC implements EarningsActivity_GeneratedInjector,
      EditProfileActivity_GeneratedInjector,
      LoginActivity_GeneratedInjector,
      MainActivity_GeneratedInjector,
      MapActivity_GeneratedInjector,
      NavigationActivity_GeneratedInjector,
      ProfileActivity_GeneratedInjector,
      SettingsActivity_GeneratedInjector,
      SettlementsActivity_GeneratedInjector,
      StandsActivity_GeneratedInjector,
      TripDetailActivity_GeneratedInjector,
      TripsActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
      EarningsViewModel_HiltModules.KeyModule.class, 
      EditProfileViewModel_HiltModules.KeyModule.class, 
      HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, 
      HiltWrapper_SavedStateHandleModule.class, 
      LoginViewModel_HiltModules.KeyModule.class, 
      MainViewModel_HiltModules.KeyModule.class, 
      MapViewModel_HiltModules.KeyModule.class, 
      NavigationViewModel_HiltModules.KeyModule.class, 
      ProfileViewModel_HiltModules.KeyModule.class, 
      SettingsViewModel_HiltModules.KeyModule.class, 
      StandsViewModel_HiltModules.KeyModule.class, 
      StatsViewModel_HiltModules.KeyModule.class, 
      DraleLiaApplication_HiltComponents.ActivityCBuilderModule.class, 
      DraleLiaApplication_HiltComponents.ViewModelCBuilderModule.class, 
      TripActiveViewModel_HiltModules.KeyModule.class, 
      TripDetailViewModel_HiltModules.KeyModule.class, 
      TripHistoryViewModel_HiltModules.KeyModule.class
  }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Gives the five listed services their inject methods; with no modules, only root bindings reach
   * them.
   */
  @Subcomponent
  public abstract static class ServiceC implements DriverFirebaseMessagingService_GeneratedInjector,
      EmergencyService_GeneratedInjector,
      LocationTrackingService_GeneratedInjector,
      TaximeterService_GeneratedInjector,
      TripService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
      AppModule.class, 
      ApplicationContextModule.class, 
      DatabaseModule.class, 
      GPSModule.class, 
      HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, 
      HiltWrapper_WorkerFactoryModule.class, 
      NetworkModule.class, 
      SyncWorker_HiltModule.class, 
      DraleLiaApplication_HiltComponents.ActivityRetainedCBuilderModule.class, 
      DraleLiaApplication_HiltComponents.ServiceCBuilderModule.class
  }
  )
  @Singleton
  public abstract static class SingletonC implements DraleLiaApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }
}
