/*
 * Creates a Logger from the injected Config, using its logger tag, version and debug-build flag;
 * the binding has no scope, so each request builds a new Logger.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;

import dagger.Module;
import dagger.Provides;

@Module(includes = ModuleConfig.class)
public class ModuleLogger {

    @Provides
    public Logger getLogger(Config config) {
        return new Logger(config.getLoggerTag(),
                config.getVersion(),
                config.isDebugBuild());
    }
}
