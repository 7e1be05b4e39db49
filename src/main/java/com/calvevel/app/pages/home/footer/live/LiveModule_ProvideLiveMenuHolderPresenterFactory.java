/*
 * Dagger factory for the live menu item presenter. It resolves a context, a request manager, a
 * user account helper and a multi-path option helper from their providers and passes them to the
 * LiveModule provider method. Its result type matches the presenter provider that
 * LiveMenuItemView_MembersInjector takes.
 */
package com.calvevel.app.pages.home.footer.live;

import android.content.Context;

import com.calvevel.app.pages.options.MultiPathOptionUtilInject;
import com.calvevel.app.util.UserAccountHelperInject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal"
})
public final class LiveModule_ProvideLiveMenuHolderPresenterFactory implements Factory<LiveMenuItemContract.Presenter> {
  public final Provider<Context> contextProvider;

  public final Provider<LiveMenuRequestManagerInject> requestManagerProvider;

  public final Provider<UserAccountHelperInject> userAccountHelperProvider;

  public final Provider<MultiPathOptionUtilInject> multiPathOptionUtilProvider;

  public LiveModule_ProvideLiveMenuHolderPresenterFactory(Provider<Context> contextProvider,
      Provider<LiveMenuRequestManagerInject> requestManagerProvider,
      Provider<UserAccountHelperInject> userAccountHelperProvider,
      Provider<MultiPathOptionUtilInject> multiPathOptionUtilProvider) {
    this.contextProvider = contextProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.userAccountHelperProvider = userAccountHelperProvider;
    this.multiPathOptionUtilProvider = multiPathOptionUtilProvider;
  }

  @Override
  public LiveMenuItemContract.Presenter get() {
    // All four providers are queried on every call, in parameter order, before the module method
    // runs.
    return provideLiveMenuHolderPresenter(contextProvider.get(), requestManagerProvider.get(), userAccountHelperProvider.get(), multiPathOptionUtilProvider.get());
  }

  public static LiveModule_ProvideLiveMenuHolderPresenterFactory create(
      Provider<Context> contextProvider,
      Provider<LiveMenuRequestManagerInject> requestManagerProvider,
      Provider<UserAccountHelperInject> userAccountHelperProvider,
      Provider<MultiPathOptionUtilInject> multiPathOptionUtilProvider) {
    // Only stores the providers; nothing is resolved until get runs.
    return new LiveModule_ProvideLiveMenuHolderPresenterFactory(contextProvider, requestManagerProvider, userAccountHelperProvider, multiPathOptionUtilProvider);
  }

  public static LiveMenuItemContract.Presenter provideLiveMenuHolderPresenter(Context context,
      LiveMenuRequestManagerInject requestManager, UserAccountHelperInject userAccountHelper,
      MultiPathOptionUtilInject multiPathOptionUtil) {
    // checkNotNullFromProvides throws if the module method returns null, so callers of get never
    // receive a null presenter.
    return Preconditions.checkNotNullFromProvides(LiveModule.INSTANCE.provideLiveMenuHolderPresenter(context, requestManager, userAccountHelper, multiPathOptionUtil));
  }
}
