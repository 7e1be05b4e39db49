/*
 * Holds the Application passed at construction and offers its application-wide Context as a Dagger
 * binding for other modules.
 */
package com.k.basemanager.Injection.Sync.Module;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class ModuleApp {

    public Application mApp;

    public ModuleApp(Application aApp){
        mApp = aApp;
    }

    @Provides
    public Context getContext() {
        return mApp.getApplicationContext();
    }
}
