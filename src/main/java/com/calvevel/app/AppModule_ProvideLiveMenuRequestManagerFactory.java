/*
 * Dagger factory that supplies a LiveMenuRequestManagerInject. Each get() resolves a Context from
 * the held provider and passes it to AppModule's provider method, so no instance is cached here.
 * The static create and provide methods let a generated component either keep a factory or call
 * the module directly. A null result from the module throws instead of being injected.
 */
package com.calvevel.app;

import android.content.Context;

import com.calvevel.app.pages.home.footer.live.LiveMenuRequestManagerInject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class AppModule_ProvideLiveMenuRequestManagerFactory implements Factory<LiveMenuRequestManagerInject> {
  public final Provider<Context> contextProvider;

  public AppModule_ProvideLiveMenuRequestManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LiveMenuRequestManagerInject get() {
    return provideLiveMenuRequestManager(contextProvider.get());
  }

  public static AppModule_ProvideLiveMenuRequestManagerFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideLiveMenuRequestManagerFactory(contextProvider);
  }

  public static LiveMenuRequestManagerInject provideLiveMenuRequestManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLiveMenuRequestManager(context));
  }
}
