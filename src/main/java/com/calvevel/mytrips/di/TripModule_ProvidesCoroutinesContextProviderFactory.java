/*
 * Supplies the CoroutineContextProvider from
 * TripModule.INSTANCE.providesCoroutinesContextProvider, which needs no inputs. The factory has no
 * fields, so create() hands out the one InstanceHolder instance. get() and the static method both
 * go straight to the module and reject null.
 */
package com.calvevel.mytrips.di;

import com.calvevel.mytrips.provider.CoroutineContextProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class TripModule_ProvidesCoroutinesContextProviderFactory implements Factory<CoroutineContextProvider> {
  @Override
  public CoroutineContextProvider get() {
    // Each get() asks the module again, and this factory keeps no copy, so any reuse of one
    // provider object is up to the module.
    return providesCoroutinesContextProvider();
  }

  public static TripModule_ProvidesCoroutinesContextProviderFactory create() {
    return InstanceHolder.getInstance();
  }

  public static CoroutineContextProvider providesCoroutinesContextProvider() {
    return Preconditions.checkNotNullFromProvides(TripModule.INSTANCE.providesCoroutinesContextProvider());
  }

  public static final class InstanceHolder {
    public static final TripModule_ProvidesCoroutinesContextProviderFactory INSTANCE = new TripModule_ProvidesCoroutinesContextProviderFactory();

    public static TripModule_ProvidesCoroutinesContextProviderFactory getInstance() {
      return INSTANCE;
    }
  }
}
