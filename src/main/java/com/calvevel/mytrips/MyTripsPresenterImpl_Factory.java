/*
 * Builds MyTripsPresenterImpl from three providers for the coroutine context, repository and
 * requirement manager. get pulls one value from each provider per call and passes them to
 * newInstance, which calls the constructor. The static create wraps given providers in a factory,
 * while newInstance serves callers that already hold the dependencies.
 */
package com.calvevel.mytrips;

import com.calvevel.mytrips.data.MyTripsRepository;
import com.calvevel.mytrips.provider.CoroutineContextProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MyTripsPresenterImpl_Factory implements Factory<MyTripsPresenterImpl> {
  public final Provider<CoroutineContextProvider> coroutineContextProvider;

  public final Provider<MyTripsRepository> repositoryProvider;

  public final Provider<RequirementManager> requirementManagerProvider;

  public MyTripsPresenterImpl_Factory(Provider<CoroutineContextProvider> coroutineContextProvider,
      Provider<MyTripsRepository> repositoryProvider,
      Provider<RequirementManager> requirementManagerProvider) {
    this.coroutineContextProvider = coroutineContextProvider;
    this.repositoryProvider = repositoryProvider;
    this.requirementManagerProvider = requirementManagerProvider;
  }

  @Override
  public MyTripsPresenterImpl get() {
    // Each get queries every provider again, so repeated calls produce separate presenters unless
    // a provider returns shared values.
    return newInstance(coroutineContextProvider.get(), repositoryProvider.get(), requirementManagerProvider.get());
  }

  public static MyTripsPresenterImpl_Factory create(
      Provider<CoroutineContextProvider> coroutineContextProvider,
      Provider<MyTripsRepository> repositoryProvider,
      Provider<RequirementManager> requirementManagerProvider) {
    return new MyTripsPresenterImpl_Factory(coroutineContextProvider, repositoryProvider, requirementManagerProvider);
  }

  public static MyTripsPresenterImpl newInstance(CoroutineContextProvider coroutineContextProvider,
      MyTripsRepository repository, RequirementManager requirementManager) {
    // Argument order must match the presenter constructor: coroutine context, repository, then
    // requirement manager.
    return new MyTripsPresenterImpl(coroutineContextProvider, repository, requirementManager);
  }
}
