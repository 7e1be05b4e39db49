/*
 * Input-free Dagger factory for CalvevelStatsManager. Because it holds no state, create() returns
 * one shared instance from InstanceHolder. Every get() delegates to
 * AppModule.INSTANCE.provideStatsManager() and rejects a null result.
 */
package com.calvevel.app;

import com.calvevel.app.stats.CalvevelStatsManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class AppModule_ProvideStatsManagerFactory implements Factory<CalvevelStatsManager> {
  @Override
  public CalvevelStatsManager get() {
    return provideStatsManager();
  }

  public static AppModule_ProvideStatsManagerFactory create() {
    return InstanceHolder.instance();
  }

  public static CalvevelStatsManager provideStatsManager() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStatsManager());
  }

  /**
   * The holder class is initialized on first access, so the shared factory is created lazily and
   * only once.
   */
  public static final class InstanceHolder {
    public static final AppModule_ProvideStatsManagerFactory INSTANCE = new AppModule_ProvideStatsManagerFactory();

    public static AppModule_ProvideStatsManagerFactory instance() {
      return INSTANCE;
    }
  }
}
