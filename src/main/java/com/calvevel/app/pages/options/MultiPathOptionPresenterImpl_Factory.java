/*
 * Dagger factory that builds a MultiPathOptionPresenterImpl from a context, an
 * InventoryStoreJsonHelper and a CalvevelStatsManager. Each get() asks all three providers for a
 * value and hands them to newInstance, so this factory itself caches nothing and returns a new
 * presenter per call.
 */
package com.calvevel.app.pages.options;

import android.content.Context;

import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper;
import com.calvevel.app.stats.CalvevelStatsManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MultiPathOptionPresenterImpl_Factory implements Factory<MultiPathOptionPresenterImpl> {
  public final Provider<Context> contextProvider;

  public final Provider<InventoryStoreJsonHelper> inventoryStoreJsonHelperProvider;

  public final Provider<CalvevelStatsManager> statsManagerProvider;

  public MultiPathOptionPresenterImpl_Factory(Provider<Context> contextProvider,
      Provider<InventoryStoreJsonHelper> inventoryStoreJsonHelperProvider,
      Provider<CalvevelStatsManager> statsManagerProvider) {
    this.contextProvider = contextProvider;
    this.inventoryStoreJsonHelperProvider = inventoryStoreJsonHelperProvider;
    this.statsManagerProvider = statsManagerProvider;
  }

  @Override
  public MultiPathOptionPresenterImpl get() {
    // Providers are queried in constructor order: context, inventory helper, then stats manager.
    return newInstance(contextProvider.get(), inventoryStoreJsonHelperProvider.get(), statsManagerProvider.get());
  }

  // Only stores the providers; no provider is queried until get() runs.
  public static MultiPathOptionPresenterImpl_Factory create(
      Provider<Context> contextProvider,
      Provider<InventoryStoreJsonHelper> inventoryStoreJsonHelperProvider,
      Provider<CalvevelStatsManager> statsManagerProvider) {
    return new MultiPathOptionPresenterImpl_Factory(contextProvider, inventoryStoreJsonHelperProvider, statsManagerProvider);
  }

  // Calls the constructor directly, for callers that already hold the three dependencies rather
  // than providers.
  public static MultiPathOptionPresenterImpl newInstance(Context context,
      InventoryStoreJsonHelper inventoryStoreJsonHelper, CalvevelStatsManager statsManager) {
    return new MultiPathOptionPresenterImpl(context, inventoryStoreJsonHelper, statsManager);
  }
}
