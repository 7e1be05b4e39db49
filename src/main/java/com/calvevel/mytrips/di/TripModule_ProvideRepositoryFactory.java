/*
 * Builds the MyTripsRepository from an Android Context and a TripsService. get() draws one value
 * from each Provider and passes them to TripModule.INSTANCE.provideRepository. The static
 * provideRepository lets a caller that already holds both values skip the Providers. The
 * TripsService type is the one TripModule_ProvideMyTripsRetrofitServiceFactory produces from a
 * Retrofit instance.
 */
package com.calvevel.mytrips.di;

import android.content.Context;

import com.calvevel.mytrips.data.MyTripsRepository;
import com.calvevel.mytrips.provider.TripsService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class TripModule_ProvideRepositoryFactory implements Factory<MyTripsRepository> {
  public final Provider<Context> contextProvider;

  public final Provider<TripsService> serviceProvider;

  public TripModule_ProvideRepositoryFactory(Provider<Context> contextProvider,
      Provider<TripsService> serviceProvider) {
    this.contextProvider = contextProvider;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MyTripsRepository get() {
    return provideRepository(contextProvider.get(), serviceProvider.get());
  }

  public static TripModule_ProvideRepositoryFactory create(Provider<Context> contextProvider,
      Provider<TripsService> serviceProvider) {
    return new TripModule_ProvideRepositoryFactory(contextProvider, serviceProvider);
  }

  public static MyTripsRepository provideRepository(Context context, TripsService service) {
    // A null repository from the module fails fast here instead of being returned.
    return Preconditions.checkNotNullFromProvides(TripModule.INSTANCE.provideRepository(context, service));
  }
}
