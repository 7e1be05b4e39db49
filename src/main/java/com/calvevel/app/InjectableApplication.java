/*
 * Application base class that owns the root component and injects the application in onCreate. The
 * supplier builds SingletonC, passing this application in an ApplicationContextModule;
 * ApplicationComponentManager calls it when the component is first requested through
 * generatedComponent.
 */
package com.calvevel.app;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableApplication extends Application implements GeneratedComponentManagerHolder {

    public final ApplicationComponentManager applicationComponentManager = new ApplicationComponentManager(new ComponentSupplier() {

        @Override
        public Object get() {

                return DaggerCalvevelApplication_HiltComponents_SingletonC
                        .builder()
                        .applicationContextModule(new ApplicationContextModule(InjectableApplication.this))
                        .build();

        }
    });

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Injection runs before super.onCreate so that fields are set before the base class continues.
     * The cast relies on SingletonC implementing CalvevelApplication_GeneratedInjector and on this
     * object being a CalvevelApplication.
     */
    @Override
    @CallSuper
    public void onCreate() {
        ((CalvevelApplication_GeneratedInjector)this.generatedComponent()).injectCalvevelApplication(((CalvevelApplication)UnsafeCasts.unsafeCast(this)));
        super.onCreate();
    }

    @Override
    public final ApplicationComponentManager componentManager() {
        return applicationComponentManager;
    }
}
