/*
 * Supplies the SharedPreferences object from an Android Context. get() takes the Context from its
 * Provider and passes it to TripModule.INSTANCE.provideSharedPreferenceManager. The static method
 * of that name does the same without a Provider, and a null result throws rather than being
 * returned.
 */
package com.calvevel.mytrips.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class TripModule_ProvideSharedPreferenceManagerFactory implements Factory<SharedPreferences> {
  public final Provider<Context> contextProvider;

  public TripModule_ProvideSharedPreferenceManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The Context is read from the Provider on each call, not cached in this factory.
    return provideSharedPreferenceManager(contextProvider.get());
  }

  public static TripModule_ProvideSharedPreferenceManagerFactory create(
      Provider<Context> contextProvider) {
    return new TripModule_ProvideSharedPreferenceManagerFactory(contextProvider);
  }

  public static SharedPreferences provideSharedPreferenceManager(Context context) {
    return Preconditions.checkNotNullFromProvides(TripModule.INSTANCE.provideSharedPreferenceManager(context));
  }
}
