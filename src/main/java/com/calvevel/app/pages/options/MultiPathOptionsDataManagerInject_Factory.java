/*
 * Dagger factory for MultiPathOptionsDataManagerInject, built from a single
 * MultiPathOptionUtilInject. Each get() asks the provider for a util object and forwards it to
 * newInstance, so whether util instances are shared depends on that provider, not on this factory.
 */
package com.calvevel.app.pages.options;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MultiPathOptionsDataManagerInject_Factory implements Factory<MultiPathOptionsDataManagerInject> {
  public final Provider<MultiPathOptionUtilInject> utilInjectProvider;

  public MultiPathOptionsDataManagerInject_Factory(
      Provider<MultiPathOptionUtilInject> utilInjectProvider) {
    this.utilInjectProvider = utilInjectProvider;
  }

  @Override
  public MultiPathOptionsDataManagerInject get() {
    return newInstance(utilInjectProvider.get());
  }

  public static MultiPathOptionsDataManagerInject_Factory create(
      Provider<MultiPathOptionUtilInject> utilInjectProvider) {
    return new MultiPathOptionsDataManagerInject_Factory(utilInjectProvider);
  }

  // Constructs the data manager directly around a given util object, bypassing providers.
  public static MultiPathOptionsDataManagerInject newInstance(
      MultiPathOptionUtilInject utilInject) {
    return new MultiPathOptionsDataManagerInject(utilInject);
  }
}
