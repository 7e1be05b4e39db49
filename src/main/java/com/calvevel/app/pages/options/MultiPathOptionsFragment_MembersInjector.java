/*
 * Fills the presenter and dataManager fields of a MultiPathOptionsFragment. injectMembers draws
 * one value from each provider per call, presenter first and then data manager. It hands each
 * value to a static setter that assigns the field directly, so both fields must be reachable from
 * this package.
 */
package com.calvevel.app.pages.options;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MultiPathOptionsFragment_MembersInjector implements MembersInjector<MultiPathOptionsFragment> {
  // Must yield a MultiPathOptionContract.Presenter, whatever implementation the component binds.
  public final Provider<MultiPathOptionContract.Presenter> presenterProvider;

  public final Provider<MultiPathOptionsDataManagerInject> dataManagerProvider;

  public MultiPathOptionsFragment_MembersInjector(
      Provider<MultiPathOptionContract.Presenter> presenterProvider,
      Provider<MultiPathOptionsDataManagerInject> dataManagerProvider) {
    this.presenterProvider = presenterProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<MultiPathOptionsFragment> create(
      Provider<MultiPathOptionContract.Presenter> presenterProvider,
      Provider<MultiPathOptionsDataManagerInject> dataManagerProvider) {
    return new MultiPathOptionsFragment_MembersInjector(presenterProvider, dataManagerProvider);
  }

  // Calling this twice on one fragment replaces both fields with new provider values.
  @Override
  public void injectMembers(MultiPathOptionsFragment instance) {
    injectPresenter(instance, presenterProvider.get());
    injectDataManager(instance, dataManagerProvider.get());
  }

  @InjectedFieldSignature("com.calvevel.app.pages.options.MultiPathOptionsFragment.presenter")
  public static void injectPresenter(MultiPathOptionsFragment instance,
      MultiPathOptionContract.Presenter presenter) {
    instance.presenter = presenter;
  }

  @InjectedFieldSignature("com.calvevel.app.pages.options.MultiPathOptionsFragment.dataManager")
  public static void injectDataManager(MultiPathOptionsFragment instance,
      MultiPathOptionsDataManagerInject dataManager) {
    instance.dataManager = dataManager;
  }
}
