/*
 * Supplies the Interceptor bound in TripModule: get() and the static provideMockInterceptor() both
 * delegate to TripModule.INSTANCE. The factory keeps no state, so create() hands back one shared
 * instance.
 */
package com.calvevel.mytrips.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

@DaggerGenerated
public final class TripModule_ProvideMockInterceptorFactory implements Factory<Interceptor> {
  @Override
  public Interceptor get() {
    return provideMockInterceptor();
  }

  public static TripModule_ProvideMockInterceptorFactory create() {
    return InstanceHolder.getInstance();
  }

  public static Interceptor provideMockInterceptor() {
    // checkNotNullFromProvides throws if the module method returns null, so a null interceptor
    // fails here and not later.
    return Preconditions.checkNotNullFromProvides(TripModule.INSTANCE.provideMockInterceptor());
  }

  public static final class InstanceHolder {
    public static final TripModule_ProvideMockInterceptorFactory INSTANCE = new TripModule_ProvideMockInterceptorFactory();

    public static TripModule_ProvideMockInterceptorFactory getInstance() {
      return INSTANCE;
    }
  }
}
