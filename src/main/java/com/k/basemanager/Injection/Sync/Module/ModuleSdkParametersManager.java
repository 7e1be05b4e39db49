/*
 * Wires an SdkParametersManager from an SdkParametersHttpClient and a Logger and includes the
 * client and logger modules that supply them. The binding has no scope annotation, so each request
 * constructs a new manager.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;
import com.k.basemanager.SdkParameter.SdkParametersManager;

import dagger.Module;
import dagger.Provides;

@Module(includes = {ModuleSdkParametersHttpClient.class, ModuleLogger.class})
public class ModuleSdkParametersManager {

    @Provides
    public SdkParametersManager getManager(SdkParametersHttpClient aHttpClient,
                                           Logger aLogger) {
        return new SdkParametersManager(aHttpClient,
                aLogger);
    }
}
