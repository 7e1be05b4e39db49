/*
 * Builds the MyTripsContract.Presenter from three inputs: a CoroutineContextProvider, a
 * MyTripsRepository and a RequirementManager. The factory holds one Provider for each. get() pulls
 * one value from each Provider and passes them to TripModule.INSTANCE.provideMyTripsImpl, which
 * must not return null. The static provideMyTripsImpl lets callers that already hold the three
 * values skip the Providers.
 */
package com.calvevel.mytrips.di;

import com.calvevel.mytrips.MyTripsContract;
import com.calvevel.mytrips.RequirementManager;
import com.calvevel.mytrips.data.MyTripsRepository;
import com.calvevel.mytrips.provider.CoroutineContextProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class TripModule_ProvideMyTripsImplFactory implements Factory<MyTripsContract.Presenter> {
  public final Provider<CoroutineContextProvider> coroutineContextProvider;

  public final Provider<MyTripsRepository> repositoryProvider;

  public final Provider<RequirementManager> requirementManagerProvider;

  public TripModule_ProvideMyTripsImplFactory(
      Provider<CoroutineContextProvider> coroutineContextProvider,
      Provider<MyTripsRepository> repositoryProvider,
      Provider<RequirementManager> requirementManagerProvider) {
    this.coroutineContextProvider = coroutineContextProvider;
    this.repositoryProvider = repositoryProvider;
    this.requirementManagerProvider = requirementManagerProvider;
  }

  @Override
  public MyTripsContract.Presenter get() {
    // Each call asks all three Providers afresh. Whether the presenter shares its dependencies
    // with other objects depends on how those Providers are scoped, not on this class.
    return provideMyTripsImpl(coroutineContextProvider.get(), repositoryProvider.get(), requirementManagerProvider.get());
  }

  public static TripModule_ProvideMyTripsImplFactory create(
      Provider<CoroutineContextProvider> coroutineContextProvider,
      Provider<MyTripsRepository> repositoryProvider,
      Provider<RequirementManager> requirementManagerProvider) {
    return new TripModule_ProvideMyTripsImplFactory(coroutineContextProvider, repositoryProvider, requirementManagerProvider);
  }

  public static MyTripsContract.Presenter provideMyTripsImpl(
      CoroutineContextProvider coroutineContextProvider, MyTripsRepository repository,
      RequirementManager requirementManager) {
    // A null from the module method raises an error here instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(TripModule.INSTANCE.provideMyTripsImpl(coroutineContextProvider, repository, requirementManager));
  }
}
