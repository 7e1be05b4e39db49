/*
 * Dagger factory for the data-manager binding of MultiPathOptionsModule; each get() takes a util
 * object from its provider and passes it to the module's provider method through INSTANCE.
 */
package com.calvevel.app.pages.options;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MultiPathOptionsModule_ProvideMultiPathOptionsDataManagerFactory implements Factory<MultiPathOptionsDataManagerInject> {
  public final Provider<MultiPathOptionUtilInject> utilInjectProvider;

  public MultiPathOptionsModule_ProvideMultiPathOptionsDataManagerFactory(
      Provider<MultiPathOptionUtilInject> utilInjectProvider) {
    this.utilInjectProvider = utilInjectProvider;
  }

  @Override
  public MultiPathOptionsDataManagerInject get() {
    return provideMultiPathOptionsDataManager(utilInjectProvider.get());
  }

  public static MultiPathOptionsModule_ProvideMultiPathOptionsDataManagerFactory create(
      Provider<MultiPathOptionUtilInject> utilInjectProvider) {
    // Wraps the provider without querying it.
    return new MultiPathOptionsModule_ProvideMultiPathOptionsDataManagerFactory(utilInjectProvider);
  }

  public static MultiPathOptionsDataManagerInject provideMultiPathOptionsDataManager(
      MultiPathOptionUtilInject utilInject) {
    // A null result from the module method raises NullPointerException here rather than being
    // returned.
    return Preconditions.checkNotNullFromProvides(MultiPathOptionsModule.INSTANCE.provideMultiPathOptionsDataManager(utilInject));
  }
}
