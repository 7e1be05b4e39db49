/*
 * Dagger members injector that fills LiveMenuFragment's stats manager field, taking the value from
 * a provider at each injectMembers call.
 */
package com.calvevel.app.pages.home.footer.live;

import com.calvevel.app.stats.CalvevelStatsManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Sets LiveMenuFragment.calvevelStatsManager from its provider.
 */
@DaggerGenerated
@SuppressWarnings({
    "SpellCheckingInspection",
    "KotlinInternalInJava",
    "cast"
})
public final class LiveMenuFragment_MembersInjector implements MembersInjector<LiveMenuFragment> {
  public final Provider<CalvevelStatsManager> calvevelStatsManagerProvider;

  public LiveMenuFragment_MembersInjector(Provider<CalvevelStatsManager> calvevelStatsManagerProvider) {
    this.calvevelStatsManagerProvider = calvevelStatsManagerProvider;
  }

  // Static factory used in place of the constructor; both just store the provider.
  public static MembersInjector<LiveMenuFragment> create(
      Provider<CalvevelStatsManager> calvevelStatsManagerProvider) {
    return new LiveMenuFragment_MembersInjector(calvevelStatsManagerProvider);
  }

  @Override
  public void injectMembers(LiveMenuFragment instance) {
    // Asks the provider on every call and passes the result to the static setter.
    injectCalvevelStatsManager(instance, calvevelStatsManagerProvider.get());
  }

  @InjectedFieldSignature("com.calvevel.app.pages.home.footer.live.LiveMenuFragment.calvevelStatsManager")
  public static void injectCalvevelStatsManager(LiveMenuFragment instance,
      CalvevelStatsManager calvevelStatsManager) {
    // Writes the field directly from another class in the package, so the field cannot be private.
    instance.calvevelStatsManager = calvevelStatsManager;
  }
}
