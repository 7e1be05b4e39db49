/*
 * Hilt module, installed in the view component, that builds the live menu item presenter from the
 * request manager, the account helper, the route option helper and the application context. The
 * provider has no scope annotation, so each injection gets a new presenter.
 */
package com.calvevel.app.pages.home.footer.live

import android.content.Context

import com.calvevel.app.pages.options.MultiPathOptionUtilInject
import com.calvevel.app.util.UserAccountHelperInject

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewComponent
import dagger.hilt.android.qualifiers.ApplicationContext

@Module
@InstallIn(ViewComponent::class)
object LiveModule {
    @Provides
    fun provideLiveMenuHolderPresenter(
        @ApplicationContext context: Context,
        liveMenuRequestManagerInject: LiveMenuRequestManagerInject,
        userAccountHelper: UserAccountHelperInject,
        multiPathOptionUtil: MultiPathOptionUtilInject,
    ): LiveMenuItemContract.Presenter {
        return LiveMenuItemPresenterImpl(multiPathOptionUtil, liveMenuRequestManagerInject, userAccountHelper, context)
    }
}
