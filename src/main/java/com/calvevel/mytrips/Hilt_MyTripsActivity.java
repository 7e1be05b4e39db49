/*
 * Base activity that wires MyTripsActivity into Hilt injection. Both constructors register a
 * listener that calls inject once the activity has a context. inject reaches the activity
 * component through componentManager, which creates its manager once, then casts the component to
 * MyTripsActivity_GeneratedInjector to fill the activity's fields. The default ViewModel factory
 * is wrapped so Hilt view models can be created.
 */
package com.calvevel.mytrips;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MyTripsActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    public volatile ActivityComponentManager componentManager;
    
    public final Object componentManagerLock = new Object();
    
    /**
     * Guards inject so fields are set once, even if the context-available callback fires more than
     * once.
     */
    public boolean injected = false;

    public Hilt_MyTripsActivity() {
        super();
        init();
    }

    public Hilt_MyTripsActivity(int contentLayoutId) {
        super(contentLayoutId);
        init();
    }

    private void init() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
        public void onContextAvailable(Context context) {
        inject();
                        }
        });
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the volatile field avoids taking the lock after the first
        // creation, and the second check stops two threads from each building a manager.
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Kept overridable so a subclass can supply a different manager.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public void inject() {
        if (!injected) {
            // The flag is set before injecting, so a re-entrant call during injection returns
            // without injecting again.
            injected = true;
            ((MyTripsActivity_GeneratedInjector) generatedComponent()).injectMyTripsActivity(UnsafeCasts.unsafeCast(this));
        }
    }
}
