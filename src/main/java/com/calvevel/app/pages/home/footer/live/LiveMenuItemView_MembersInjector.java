/*
 * Dagger members injector that sets LiveMenuItemView's presenter field from a provider, asking it
 * once per injectMembers call.
 */
package com.calvevel.app.pages.home.footer.live;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "SpellCheckingInspection",
    "KotlinInternalInJava",
    "cast"
})
public final class LiveMenuItemView_MembersInjector implements MembersInjector<LiveMenuItemView> {
  public final Provider<LiveMenuItemContract.Presenter> presenterProvider;

  public LiveMenuItemView_MembersInjector(
      Provider<LiveMenuItemContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LiveMenuItemView> create(
      Provider<LiveMenuItemContract.Presenter> presenterProvider) {
    return new LiveMenuItemView_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(LiveMenuItemView instance) {
    // Whether this is a fresh or a shared presenter depends on the provider bound for it.
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.calvevel.app.pages.home.footer.live.LiveMenuItemView.presenter")
  public static void injectPresenter(LiveMenuItemView instance,
      LiveMenuItemContract.Presenter presenter) {
    // Assigned directly from this class, so the presenter field must stay visible within the
    // package.
    instance.presenter = presenter;
  }
}
