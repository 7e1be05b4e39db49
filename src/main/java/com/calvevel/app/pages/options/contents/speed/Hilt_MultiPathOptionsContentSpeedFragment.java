/*
 * Connects a fragment to Hilt injection: on attach it wraps the host context in a component-aware
 * wrapper and injects MultiPathOptionsContentSpeedFragment once through its entry-point interface.
 * The component manager is built lazily under a lock and backs generatedComponent, which inject
 * relies on. getContext, the layout inflater and the default ViewModel factory all go through that
 * wrapper or component.
 */
package com.calvevel.app.pages.options.contents.speed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MultiPathOptionsContentSpeedFragment extends Fragment
        implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that the double-checked creation in componentManager gives other threads a fully
   * built manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public ContextWrapper contextWrapper;

  public boolean componentInjected = false;

  public Hilt_MultiPathOptionsContentSpeedFragment() {
  }

  public Hilt_MultiPathOptionsContentSpeedFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  @Override
  public Context getContext() {
    // Before the first attach there is no base context to wrap, so null is returned instead of a
    // wrapper built around null.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    initializeComponentContext();
    return contextWrapper;
  }

  private void initializeComponentContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // Fails fast when the fragment is reattached to another activity, because the existing wrapper
    // would still point at the old one.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
      "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  public void inject() {
    if (!componentInjected) {
      // Set first, so that calls from both onAttach overloads, or from a later attach, inject only
      // once.
      componentInjected = true;
      ((MultiPathOptionsContentSpeedFragment_GeneratedInjector) this.generatedComponent())
          .injectMultiPathOptionsContentSpeedFragment(UnsafeCasts.<MultiPathOptionsContentSpeedFragment>unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // Views inflated here also get a context that resolves the fragment's component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  public final FragmentComponentManager componentManager() {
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
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Lets Hilt build the view models requested from this fragment, and falls back to the default
    // factory for the rest.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
