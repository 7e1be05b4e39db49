/*
 * Dagger factory for MultiPathOptionUtilInject, whose only dependency is an Android Context. get()
 * queries the context provider on each call and passes the value to newInstance, while create only
 * wraps the provider.
 */
package com.calvevel.app.pages.options;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MultiPathOptionUtilInject_Factory implements Factory<MultiPathOptionUtilInject> {
  public final Provider<Context> contextProvider;

  public MultiPathOptionUtilInject_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MultiPathOptionUtilInject get() {
    return newInstance(contextProvider.get());
  }

  public static MultiPathOptionUtilInject_Factory create(Provider<Context> contextProvider) {
    return new MultiPathOptionUtilInject_Factory(contextProvider);
  }

  // Builds the object directly from a context already in hand.
  public static MultiPathOptionUtilInject newInstance(Context context) {
    return new MultiPathOptionUtilInject(context);
  }
}
