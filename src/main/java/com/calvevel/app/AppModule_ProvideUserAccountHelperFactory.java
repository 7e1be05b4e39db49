/*
 * Dagger factory for UserAccountHelperInject. get() resolves a Context through contextProvider on
 * each call and forwards it to AppModule.INSTANCE.provideUserAccountHelper. create() wraps a
 * provider for component wiring, and the static provide method is for direct calls. Both paths
 * throw if the module returns null.
 */
package com.calvevel.app;

import android.content.Context;

import com.calvevel.app.util.UserAccountHelperInject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class AppModule_ProvideUserAccountHelperFactory implements Factory<UserAccountHelperInject> {
  public final Provider<Context> contextProvider;

  public AppModule_ProvideUserAccountHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserAccountHelperInject get() {
    return provideUserAccountHelper(contextProvider.get());
  }

  public static AppModule_ProvideUserAccountHelperFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideUserAccountHelperFactory(contextProvider);
  }

  public static UserAccountHelperInject provideUserAccountHelper(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUserAccountHelper(context));
  }
}
