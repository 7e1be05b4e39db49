/*
 * Turns a Retrofit instance into the TripsService. get() takes the Retrofit from its Provider and
 * hands it to TripModule.INSTANCE.provideMyTripsRetrofitService. The static method of that name
 * does the same for a caller that already has a Retrofit.
 */
package com.calvevel.mytrips.di;

import com.calvevel.mytrips.provider.TripsService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@DaggerGenerated
public final class TripModule_ProvideMyTripsRetrofitServiceFactory implements Factory<TripsService> {
  public final Provider<Retrofit> retrofitProvider;

  public TripModule_ProvideMyTripsRetrofitServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TripsService get() {
    return provideMyTripsRetrofitService(retrofitProvider.get());
  }

  public static TripModule_ProvideMyTripsRetrofitServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new TripModule_ProvideMyTripsRetrofitServiceFactory(retrofitProvider);
  }

  public static TripsService provideMyTripsRetrofitService(Retrofit retrofit) {
    // A null service from the module throws here, so callers never receive null.
    return Preconditions.checkNotNullFromProvides(TripModule.INSTANCE.provideMyTripsRetrofitService(retrofit));
  }
}
