/*
 * Fills the presenter field of a MyTripsActivity from a provider. injectMembers asks the provider
 * for a presenter on each call and hands it to the static injectPresenter, which callers holding a
 * presenter can also use directly.
 */
package com.calvevel.mytrips;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MyTripsActivity_MembersInjector implements MembersInjector<MyTripsActivity> {
  public final Provider<MyTripsContract.Presenter> presenterProvider;

  public MyTripsActivity_MembersInjector(Provider<MyTripsContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MyTripsActivity> create(
      Provider<MyTripsContract.Presenter> presenterProvider) {
    return new MyTripsActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MyTripsActivity instance) {
    // The provider is queried each time; whether that yields a shared or new presenter depends on
    // how the presenter is bound.
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.calvevel.mytrips.MyTripsActivity.presenter")
  public static void injectPresenter(MyTripsActivity instance, MyTripsContract.Presenter presenter) {
    // Writes the field directly, so presenter must stay visible to this package.
    instance.presenter = presenter;
  }
}
