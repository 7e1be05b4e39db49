/*
 * Produces the OkHttpClient from an Android Context and an Interceptor. Each is fetched from its
 * own Provider on every get() call and passed to TripModule.INSTANCE.provideOkHttpClient. The
 * static provideOkHttpClient serves callers that already hold both values, and either path throws
 * if the module returns null.
 */
package com.calvevel.mytrips.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

@DaggerGenerated
public final class TripModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  public final Provider<Context> contextProvider;

  public final Provider<Interceptor> interceptorProvider;

  public TripModule_ProvideOkHttpClientFactory(Provider<Context> contextProvider,
      Provider<Interceptor> interceptorProvider) {
    this.contextProvider = contextProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The Context Provider is asked first, then the Interceptor Provider, each once per call, so
    // no client or input is cached in this factory.
    return provideOkHttpClient(contextProvider.get(), interceptorProvider.get());
  }

  public static TripModule_ProvideOkHttpClientFactory create(Provider<Context> contextProvider,
      Provider<Interceptor> interceptorProvider) {
    return new TripModule_ProvideOkHttpClientFactory(contextProvider, interceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(Context context, Interceptor interceptor) {
    // Throws when the module returns null, so no null client is handed to callers.
    return Preconditions.checkNotNullFromProvides(TripModule.INSTANCE.provideOkHttpClient(context, interceptor));
  }
}
