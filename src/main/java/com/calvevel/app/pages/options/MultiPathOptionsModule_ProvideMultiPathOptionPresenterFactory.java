/*
 * Dagger factory for the presenter binding declared in MultiPathOptionsModule. get() takes a
 * context and a stats manager from the providers and passes them to the module's provider method
 * through its INSTANCE. Unlike MultiPathOptionPresenterImpl_Factory, it takes no
 * InventoryStoreJsonHelper.
 */
package com.calvevel.app.pages.options;

import android.content.Context;

import com.calvevel.app.stats.CalvevelStatsManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MultiPathOptionsModule_ProvideMultiPathOptionPresenterFactory implements Factory<MultiPathOptionContract.Presenter> {
  public final Provider<Context> contextProvider;

  public final Provider<CalvevelStatsManager> statsManagerProvider;

  public MultiPathOptionsModule_ProvideMultiPathOptionPresenterFactory(
      Provider<Context> contextProvider, Provider<CalvevelStatsManager> statsManagerProvider) {
    this.contextProvider = contextProvider;
    this.statsManagerProvider = statsManagerProvider;
  }

  @Override
  public MultiPathOptionContract.Presenter get() {
    return provideMultiPathOptionPresenter(contextProvider.get(), statsManagerProvider.get());
  }

  // Only stores the two providers; nothing is created until get() runs.
  public static MultiPathOptionsModule_ProvideMultiPathOptionPresenterFactory create(
      Provider<Context> contextProvider, Provider<CalvevelStatsManager> statsManagerProvider) {
    return new MultiPathOptionsModule_ProvideMultiPathOptionPresenterFactory(contextProvider, statsManagerProvider);
  }

  public static MultiPathOptionContract.Presenter provideMultiPathOptionPresenter(Context context,
      CalvevelStatsManager statsManager) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
    // this binding never yields null.
    return Preconditions.checkNotNullFromProvides(MultiPathOptionsModule.INSTANCE.provideMultiPathOptionPresenter(context, statsManager));
  }
}
