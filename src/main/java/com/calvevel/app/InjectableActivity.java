/*
 * Base activity that builds its activity component on demand and injects itself once, as soon as a
 * context is available. The constructor registers a listener that calls inject; inject reaches the
 * component through generatedComponent and componentManager, which creates the
 * ActivityComponentManager under double-checked locking. The default view-model factory is wrapped
 * so that view models can be supplied from the component.
 */
package com.calvevel.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.calvevel.app.common.CalvevelBaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableActivity extends CalvevelBaseActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile is required for the double-checked locking in componentManager, so another thread
     * never sees a half-built manager.
     */
    public volatile ActivityComponentManager activityComponentManager;

    public final Object componentManagerLock = new Object();

    public boolean injected = false;

    public InjectableActivity() {
        this.registerContextListener();
    }

    /**
     * Registering in the constructor puts the listener in place before the context becomes
     * available, so injection runs before subclasses use injected fields.
     */
    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }


    /**
     * Create the ActivityComponentManager instance for this activity.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final ActivityComponentManager componentManager() {
        if (activityComponentManager == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a manager.
            synchronized (componentManagerLock) {
                if (activityComponentManager == null) {
                    activityComponentManager = createComponentManager();
                }
            }
        }
        return activityComponentManager;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * The injected flag makes repeated calls no-ops. The cast works only because ActivityC
     * implements CoreActivity_GeneratedInjector and the runtime object is a CoreActivity.
     */
    public void inject() {
        if (!injected) {
            injected = true;

            ((CoreActivity_GeneratedInjector) generatedComponent()).injectCoreActivity(((CoreActivity)UnsafeCasts.unsafeCast(this)));
        }
    }
}
