/*
 * Base activity that injects OnboardingActivity's fields as soon as the activity gets its Context.
 * Both constructors register a listener whose onContextAvailable calls inject(). inject() marks
 * the activity as injected, then casts generatedComponent() to
 * OnboardingActivity_GeneratedInjector to fill the fields. The ActivityComponentManager behind
 * generatedComponent() is created lazily, once, under a lock, and the default ViewModel factory is
 * routed through DefaultViewModelFactories.
 */
package com.calvevel.mytrips.onboarding;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_OnboardingActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the unlocked null check in componentManager() sees a fully built manager published
   * by another thread.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Whether the Activity has already been injected by the {@linkplain #generatedComponent
   * generated component}.
   */
  public boolean componentInjected = false;

  public Hilt_OnboardingActivity() {
    registerContextListener();
  }

  public Hilt_OnboardingActivity(int contentLayoutId) {
    super(contentLayoutId);
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Provides access to the generated component.
   */
  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // The outer check skips the lock once the manager exists. The inner check stops two threads
    // that both saw null from each creating a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is passed in as the fallback for ViewModel creation.
    return DefaultViewModelFactories.getActivityFactory(
        this,
        super.getDefaultViewModelProviderFactory());
  }

  /**
   * Invoke injection on the base Activity according to the {@linkplain #generatedComponent
   * generated component}, once only.
   */
  public void inject() {
    if (!componentInjected) {
      // The flag is set before injecting, so any later call to inject() returns without touching
      // the fields again.
      componentInjected = true;
      ((OnboardingActivity_GeneratedInjector) generatedComponent()).injectOnboardingActivity(UnsafeCasts.<OnboardingActivity>unsafeCast(this));
    }
  }
}
