/*
 * Builds the Retrofit instance from an Android Context and an OkHttpClient. get() takes both from
 * their Providers in that order and passes them to TripModule.INSTANCE.provideRetrofit. The static
 * provideRetrofit does the same for a caller that already has them. The OkHttpClient type matches
 * what TripModule_ProvideOkHttpClientFactory produces.
 */
package com.calvevel.mytrips.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@DaggerGenerated
public final class TripModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  public final Provider<Context> contextProvider;

  public final Provider<OkHttpClient> clientProvider;

  public TripModule_ProvideRetrofitFactory(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(contextProvider.get(), clientProvider.get());
  }

  public static TripModule_ProvideRetrofitFactory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider) {
    return new TripModule_ProvideRetrofitFactory(contextProvider, clientProvider);
  }

  public static Retrofit provideRetrofit(Context context, OkHttpClient client) {
    // A null Retrofit from the module throws here rather than being returned.
    return Preconditions.checkNotNullFromProvides(TripModule.INSTANCE.provideRetrofit(context, client));
  }
}
