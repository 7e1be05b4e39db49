/*
 * Builds an SdkParametersHttpClient from the injected Logger and Config and includes the Logger
 * and Config modules that supply them; the binding has no scope, so each request gets a new
 * client.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;

import dagger.Module;
import dagger.Provides;

@Module(includes = {ModuleLogger.class, ModuleConfig.class})
public class ModuleSdkParametersHttpClient {

    @Provides
    public SdkParametersHttpClient getClient(Logger aLogger,
                                             Config aConfig) {
        return new SdkParametersHttpClient(aLogger,
                aConfig);
    }
}
