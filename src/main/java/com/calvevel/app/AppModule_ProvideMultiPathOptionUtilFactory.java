/*
 * Dagger factory for MultiPathOptionUtilInject. Every get() pulls a fresh Context from
 * contextProvider and hands it to AppModule.INSTANCE.provideMultiPathOptionUtil. Components can
 * use the static create() to hold the factory, or call provideMultiPathOptionUtil directly.
 * checkNotNullFromProvides turns a null module result into an exception.
 */
package com.calvevel.app;

import android.content.Context;

import com.calvevel.app.pages.options.MultiPathOptionUtilInject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class AppModule_ProvideMultiPathOptionUtilFactory implements Factory<MultiPathOptionUtilInject> {
  public final Provider<Context> contextProvider;

  public AppModule_ProvideMultiPathOptionUtilFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MultiPathOptionUtilInject get() {
    return provideMultiPathOptionUtil(contextProvider.get());
  }

  public static AppModule_ProvideMultiPathOptionUtilFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideMultiPathOptionUtilFactory(contextProvider);
  }

  public static MultiPathOptionUtilInject provideMultiPathOptionUtil(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMultiPathOptionUtil(context));
  }
}
