/*
 * Defines the app's dependency-injection component tree: a singleton root with child components
 * for activity-retained, service, activity, view-model, fragment, view and view-with-fragment
 * lifetimes. Each small module names one child component and aliases that child's Builder to the
 * matching builder interface, so any parent that lists the module can hand out builders for the
 * child. The chain runs SingletonC to ActivityRetainedC and ServiceC, ActivityRetainedC to
 * ActivityC and ViewModelC, ActivityC to FragmentC and ViewC, and FragmentC to ViewWithFragmentC.
 * The injector interfaces each component implements supply the inject methods that app classes
 * call on it.
 */
package com.calvevel.app;

import com.calvevel.app.pages.home.footer.live.LiveMenuFragment_GeneratedInjector;
import com.calvevel.app.pages.home.footer.live.LiveMenuItemView_GeneratedInjector;
import com.calvevel.app.pages.home.footer.live.LiveModule;
import com.calvevel.app.pages.options.MultiPathOptionsFragment_GeneratedInjector;
import com.calvevel.app.pages.options.MultiPathOptionsModule;
import com.calvevel.app.pages.options.contents.speed.MultiPathOptionsContentSpeedFragment_GeneratedInjector;
import com.calvevel.app.useraccount.ui.LoggedFragment_GeneratedInjector;
import com.calvevel.mytrips.MyTripsActivity_GeneratedInjector;
import com.calvevel.mytrips.di.TripModule;
import com.calvevel.mytrips.onboarding.OnboardingActivity_GeneratedInjector;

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
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

import javax.inject.Singleton;

/**
 * Serves only as a holder for the nested modules and components below; it has no members of its
 * own.
 */
public final class CalvevelApplication_HiltComponents {

  /**
   * DisableInstallInCheck lets this module go without an InstallIn annotation; it takes effect
   * only because FragmentC lists it, which makes ViewWithFragmentC a child of the fragment
   * component.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  @DisableInstallInCheck
  public interface ViewWithFragmentModule {
    /**
     * Binds makes any request for the ViewWithFragmentComponentBuilder interface resolve to
     * ViewWithFragmentC.Builder; FragmentC exposes it through
     * ViewWithFragmentComponentBuilderEntryPoint.
     */
    @Binds
    ViewWithFragmentComponentBuilder bindViewWithFragmentBuilder(ViewWithFragmentC.Builder builder);
  }

  /**
   * Listed by ActivityC, so each fragment component is created under an activity component and can
   * reach activity-scoped bindings.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  @DisableInstallInCheck
  public interface FragmentModule {
    /**
     * FragmentComponentManager reaches this builder through the FragmentComponentBuilderEntryPoint
     * that ActivityC implements.
     */
    @Binds
    FragmentComponentBuilder bindFragmentBuilder(FragmentC.Builder builder);
  }

  /**
   * Listed by ActivityC, so plain view components hang off the activity and not off a fragment.
   */
  @Module(
      subcomponents = ViewC.class
  )
  @DisableInstallInCheck
  public interface ViewModule {
    @Binds
    ViewComponentBuilder bindViewBuilder(ViewC.Builder builder);
  }

  /**
   * Listed by ActivityRetainedC, so a view-model component can reach activity-retained and
   * singleton bindings but none of the activity-scoped ones.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  @DisableInstallInCheck
  public interface ViewModelModule {
    @Binds
    ViewModelComponentBuilder bindViewModelBuilder(ViewModelC.Builder builder);
  }

  /**
   * Listed by ActivityRetainedC, which makes each activity component a child of a retained
   * component.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  @DisableInstallInCheck
  public interface ActivityModule {
    /**
     * ActivityComponentManager obtains this builder through the ActivityComponentBuilderEntryPoint
     * implemented by ActivityRetainedC.
     */
    @Binds
    ActivityComponentBuilder bindActivityBuilder(ActivityC.Builder builder);
  }

  /**
   * Listed by SingletonC; the retained component manager reaches the builder through the matching
   * builder entry point on SingletonC.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  @DisableInstallInCheck
  public interface ActivityRetainedModule {
    @Binds
    ActivityRetainedComponentBuilder bindActivityRetainedBuilder(ActivityRetainedC.Builder builder);
  }

  /**
   * Listed by SingletonC, so service components sit directly under the root and see only singleton
   * bindings.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  @DisableInstallInCheck
  public interface ServiceModule {
    @Binds
    ServiceComponentBuilder bindServiceBuilder(ServiceC.Builder builder);
  }

  /**
   * Root of the tree. It must implement CalvevelApplication_GeneratedInjector because
   * InjectableApplication casts its component to that type in onCreate.
   */
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedModule.class,
          ServiceModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements CalvevelApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Holds the bindings that live across activity re-creation; the lifecycle module and lifecycle
   * entry point let the retained component manager reach its lifecycle object.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          ActivityModule.class,
          ViewModelModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Extending ActivityRetainedComponentBuilder is what lets the Binds method in
    // ActivityRetainedModule alias this builder to that interface.
    @Subcomponent.Builder
    public interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Has no modules and implements no injector interface, so it exposes only what it inherits from
   * SingletonC.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Implements CoreActivity_GeneratedInjector, which InjectableActivity.inject casts its component
   * to, so dropping it breaks injection of every InjectableActivity. TripModule bindings listed
   * here are visible to this activity's fragments and views as well.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentModule.class,
          ViewModule.class,
          TripModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements CoreActivity_GeneratedInjector,
      MyTripsActivity_GeneratedInjector,
      OnboardingActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * HiltViewModelFactory reaches the view-model bindings of this component through
   * ViewModelFactoriesEntryPoint.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * LiveModule bindings are visible only to view components, which is where the LiveMenuItemView
   * injector is declared.
   */
  @Subcomponent(
      modules = LiveModule.class
  )
  @ViewScoped
  public abstract static class ViewC implements LiveMenuItemView_GeneratedInjector,
      ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * MultiPathOptionsModule is listed here, so its bindings reach the four fragment injectors and
   * any view-with-fragment component below.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentModule.class,
          MultiPathOptionsModule.class
      }
  )
  @FragmentScoped
  public abstract static class FragmentC implements LiveMenuFragment_GeneratedInjector,
      MultiPathOptionsFragment_GeneratedInjector,
      MultiPathOptionsContentSpeedFragment_GeneratedInjector,
      LoggedFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Shares ViewScoped with ViewC but has no modules or injectors of its own, so it only passes on
   * what FragmentC provides.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
