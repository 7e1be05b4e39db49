/*
 * A Hilt module in FragmentComponent that builds the options presenter and data manager for
 * fragment injection. Neither provider has a scope annotation, so each injection gets a new
 * instance.
 */
package com.calvevel.app.pages.options

import android.content.Context
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.stats.CalvevelStatsManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.qualifiers.ApplicationContext

@InstallIn(FragmentComponent::class)
@Module
internal object MultiPathOptionsModule {

    @Provides
    fun provideMultiPathOptionPresenter(
        @ApplicationContext context: Context,
        calvevelStatsManager: CalvevelStatsManager
    ): MultiPathOptionContract.Presenter {
        // The presenter receives the application context, not the fragment's, together with the
        // helper returned by InventoryStoreJsonHelper.getInstance() and the injected stats
        // manager.
        return MultiPathOptionPresenterImpl(context, InventoryStoreJsonHelper.getInstance(), calvevelStatsManager)
    }

    @Provides
    fun provideMultiPathOptionsDataManager(multiPathOptionUtil: MultiPathOptionUtilInject): MultiPathOptionsDataManagerInject {
        return MultiPathOptionsDataManagerInject(multiPathOptionUtil)
    }

}
