/*
 * Hilt module in the singleton component that supplies app-wide helpers: the live menu manager,
 * multi-path option util and user account helper are each built once from the application context,
 * while a new stats manager is created on each injection.
 */
package com.calvevel.app

import android.content.Context
import com.calvevel.app.pages.home.footer.live.LiveMenuRequestManagerInject
import com.calvevel.app.pages.options.MultiPathOptionUtilInject
import com.calvevel.app.stats.CalvevelStatsManager
import com.calvevel.app.stats.StatsWrapper
import com.calvevel.app.util.UserAccountHelperInject
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideLiveMenuRequestManager(@ApplicationContext context: Context): LiveMenuRequestManagerInject {
        // The application context is used because the singleton outlives any single activity.
        return LiveMenuRequestManagerInject(context)
    }

    @Provides
    @Singleton
    fun provideMultiPathOptionUtil(@ApplicationContext context: Context): MultiPathOptionUtilInject {
        return MultiPathOptionUtilInject(context)
    }

    /**
     * This is unscoped, so each injection gets a new CalvevelStatsManager, and all of them wrap the
     * same StatsWrapper object.
     */
    @Provides
    fun provideStatsManager(): CalvevelStatsManager {
        return CalvevelStatsManager(StatsWrapper)
    }

    /**
     * No return type is written, so Hilt binds the inferred type UserAccountHelperInject.
     */
    @Provides
    @Singleton
    fun provideUserAccountHelper(@ApplicationContext context: Context) =
        UserAccountHelperInject(context)
}
