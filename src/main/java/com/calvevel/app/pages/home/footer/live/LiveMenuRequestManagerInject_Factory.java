/*
 * Dagger factory that builds a LiveMenuRequestManagerInject from a provided Context.
 */
package com.calvevel.app.pages.home.footer.live;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LiveMenuRequestManagerInject_Factory implements Factory<LiveMenuRequestManagerInject> {
  public final Provider<Context> contextProvider;

  public LiveMenuRequestManagerInject_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LiveMenuRequestManagerInject get() {
    // Each get asks the provider for a context, and newInstance always constructs a new object, so
    // this factory never reuses one.
    return newInstance(contextProvider.get());
  }

  public static LiveMenuRequestManagerInject_Factory create(
      Provider<Context> contextProvider) {
    return new LiveMenuRequestManagerInject_Factory(contextProvider);
  }

  public static LiveMenuRequestManagerInject newInstance(Context context) {
    // Static path that skips providers, for callers that already hold a Context.
    return new LiveMenuRequestManagerInject(context);
  }
}
