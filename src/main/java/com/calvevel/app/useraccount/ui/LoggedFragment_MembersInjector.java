/*
 * Fills a LoggedFragment's liveMenuRequestManager field from a provider: injectMembers fetches a
 * value and passes it to the static setter, which writes the field directly. create is the factory
 * entry point, and the setter can also be called on its own with a ready value.
 */
package com.calvevel.app.useraccount.ui;

import com.calvevel.app.pages.home.footer.live.LiveMenuRequestManagerInject;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class LoggedFragment_MembersInjector implements MembersInjector<LoggedFragment> {
  public final Provider<LiveMenuRequestManagerInject> liveMenuRequestManagerProvider;

  public LoggedFragment_MembersInjector(
      Provider<LiveMenuRequestManagerInject> liveMenuRequestManagerProvider) {
    this.liveMenuRequestManagerProvider = liveMenuRequestManagerProvider;
  }

  public static MembersInjector<LoggedFragment> create(
      Provider<LiveMenuRequestManagerInject> liveMenuRequestManagerProvider) {
    return new LoggedFragment_MembersInjector(liveMenuRequestManagerProvider);
  }

  @Override
  public void injectMembers(LoggedFragment instance) {
    // A value is fetched from the provider on every call, so whether repeated injections share one
    // instance depends on how the provider is scoped.
    injectLiveMenuRequestManager(instance, liveMenuRequestManagerProvider.get());
  }

  @InjectedFieldSignature("com.calvevel.app.useraccount.ui.LoggedFragment.liveMenuRequestManager")
  public static void injectLiveMenuRequestManager(LoggedFragment instance,
      LiveMenuRequestManagerInject liveMenuRequestManager) {
    instance.liveMenuRequestManager = liveMenuRequestManager;
  }
}
