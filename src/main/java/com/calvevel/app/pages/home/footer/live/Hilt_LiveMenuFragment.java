/*
 * Hilt base for the live menu fragment. On attach it wraps the host context in one tied to this
 * fragment and injects the fragment's fields once through its component. The component manager is
 * created lazily and at most once. getContext and onGetLayoutInflater both hand out the wrapped
 * context, so code that uses them sees the wrapper rather than the raw host context.
 */
package com.calvevel.app.pages.home.footer.live;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.calvevel.app.pages.home.footer.NestedTabFragment;
import com.calvevel.app.pages.home.footer.TabFragmentListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_LiveMenuFragment<T extends TabFragmentListener> extends NestedTabFragment<T> implements GeneratedComponentManagerHolder {
	public ContextWrapper contextWrapper;

	public volatile FragmentComponentManager componentManager;

	public final Object componentManagerLock;

	public boolean injected;

	public Hilt_LiveMenuFragment(final Class<T> listenerClass) {
		super(listenerClass);
		componentManagerLock = new Object();
		injected = false;
	}

	@Override()
	public final FragmentComponentManager componentManager() {
		// Double-checked locking: the volatile field lets later calls skip the lock, and the
		// second check stops two threads that both saw null from creating two managers.
		if (componentManager == null) {
			synchronized(componentManagerLock) {
				if (componentManager == null) {
					componentManager = createComponentManager();
				}
			}
		}
		return componentManager;
	}

	public FragmentComponentManager createComponentManager() {
		return new FragmentComponentManager(this);
	}

	@Override()
	public final Object generatedComponent() {
		return componentManager().generatedComponent();
	}

	@Override()
	public Context getContext() {
		// Before attach, with no wrapper yet, there is no context to wrap, so null is returned.
		if (super.getContext() == null && contextWrapper == null) {
			return null;
		}
		ensureContextWrapper();
		return contextWrapper;
	}

	@Override()
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
	}

	public void inject() {
		// The flag limits injection to once, even when both onAttach overloads run.
		if (!injected) {
			injected = true;
			((LiveMenuFragment_GeneratedInjector) generatedComponent()).injectLiveMenuFragment(UnsafeCasts.<LiveMenuFragment>unsafeCast(this));
		}
	}

	@CallSuper()
	@Override()
	public void onAttach(final Context context) {
		super.onAttach(context);
		ensureContextWrapper();
		inject();
	}

	@MainThread()
	@CallSuper()
	@Override()
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		final ContextWrapper contextWrapper = this.contextWrapper;
		// A second attach must be to the same activity as the existing wrapper; otherwise this
		// check throws.
		Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		ensureContextWrapper();
		inject();
	}

	@Override()
	public LayoutInflater onGetLayoutInflater(final Bundle savedInstanceState) {
		// Views inflated here get a context tied to this fragment.
		return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
	}

	private void ensureContextWrapper() {
		if (contextWrapper == null) {
			contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
		}
	}
}
