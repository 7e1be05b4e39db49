/*
 * Refreshes one app widget in the background. For the given widget id it checks connectivity,
 * login state, saved home and work favorites and location services. If all pass, it looks up each
 * favorite's address, requests a multi-path route from the current location, and records travel
 * time and transport label. The worker thread blocks on a shared lock and condition: once until
 * the location helper stops being idle, then once per favorite until a search or route callback
 * stores a result or failure and signals. The collected dataHolder, or an error type, goes out as
 * an ACTION_DATA_UPDATE intent to HomeWorkUpdateAppWidgetService.
 */
package com.calvevel.app.appwidget

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.location.Location
import androidx.core.app.NotificationCompat
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.Favorite
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.account.utils.extension.home
import com.calvevel.account.utils.extension.work
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder
import com.calvevel.app.common.search.searchhandler.SearchCallback
import com.calvevel.app.common.search.searchhandler.SearchManager
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.location.LocationUtil
import com.calvevel.utils.ConnectivityUtil
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathRoute
import com.calvevel.webservices.resource.store.LocationStore
import io.reactivex.disposables.Disposable
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.reflect.KClass

/**
 * As an IntentService, onHandleIntent and every blocking wait run on its worker thread, one intent
 * at a time. It is also the listener the location helper calls once connected.
 */
class HomeWorkUpdateDataAppWidgetService : IntentService("HomeWorkUpdateDataAppWidgetService"), HomeWorkWidgetLocation.LocationConnectedListener {

    /**
     * Set at the start of each onHandleIntent and copied into every outgoing intent.
     */
    private var appWidgetId: Int = 0
    /**
     * Collects home and work results across the two route lookups of a run; the same instance
     * lives as long as the service and is sent whole in the success intent.
     */
    private val dataHolder: HomeWorkDataHolder = HomeWorkDataHolder()
    /**
     * Replaced on each route request and disposed when that route completes or fails.
     */
    private var routeSubscription: Disposable? = null

    /**
     * Built with this service at construction; connected in onCreate and disconnected in
     * onDestroy.
     */
    private val locationHelper = HomeWorkWidgetLocation(this)

    /**
     * Wakes every thread waiting on the shared condition, so loadHomeAndWork re-checks isIdle once
     * the helper has connected.
     */
    override fun locationConnectedNotify() {
        lock.withLock { condition.signalAll() }
    }

    override fun onCreate() {
        super.onCreate()
        // Connecting here, before any intent is handled, lets the helper leave its idle state
        // before loadHomeAndWork waits on it.
        locationHelper.connect(this)

        // From API 26 the service moves itself to the foreground with an otherwise empty
        // notification on a minimum-importance channel; below that no channel or notification is
        // made.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channelId = WidgetIntents.CHANNEL_ID
            val channel = NotificationChannel(
                channelId,
                WidgetIntents.CHANNEL_NAME,
                NotificationManager.IMPORTANCE_MIN
            )
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                channel
            )
            val notification: Notification = NotificationCompat.Builder(this, channelId)
                .build()
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE
            startForeground(2, notification)
        }
    }

    override fun onDestroy() {

        // Releases the location connection opened in onCreate before the base class tears the
        // service down.
        locationHelper.disconnect()

        super.onDestroy()
    }


    /**
     * auth services
     */
    private val authenticationServiceLazy: Lazy<AuthenticationService> = lazy {
        // requestedClass is fixed to AuthenticationService::class, so the first branch matches and
        // wrapper.authenticationService is returned; lazy caches it after the first getAuthService
        // call.
        val wrapper = AuthenticationServicesUglyWrapper
        val requestedClass: KClass<*> = AuthenticationService::class
        when (requestedClass) {
            AuthenticationService::class -> wrapper.authenticationService as AuthenticationService
            UserDataService::class -> wrapper.userDataService as AuthenticationService
            AuthenticationConfiguration::class -> wrapper.authConfiguration as AuthenticationService
            UserDataConfiguration::class -> wrapper.userConfiguration as AuthenticationService
            IUserRepository::class -> wrapper.userRepository as AuthenticationService
            IFavoriteRepository::class -> wrapper.favoriteRepository as AuthenticationService
            IAlertRepository::class -> wrapper.alertRepository as AuthenticationService
            IPreferenceRepository::class -> wrapper.preferencesRepository as AuthenticationService
            AccountCustomizationPreferencesDataSource::class -> wrapper.account as AuthenticationService
            else -> throw IllegalStateException("Unable to inject the following type : " + AuthenticationService::class.java.simpleName)
        }
    }

    private val favoriteRepositoryLazy: Lazy<IFavoriteRepository> = lazy {
        val wrapper = AuthenticationServicesUglyWrapper
        // Fixed to IFavoriteRepository::class, so that branch matches and
        // wrapper.favoriteRepository is returned and cached on first use.
        val requestedClass: KClass<*> = IFavoriteRepository::class
        when (requestedClass) {
            AuthenticationService::class -> wrapper.authenticationService as IFavoriteRepository
            UserDataService::class -> wrapper.userDataService as IFavoriteRepository
            AuthenticationConfiguration::class -> wrapper.authConfiguration as IFavoriteRepository
            UserDataConfiguration::class -> wrapper.userConfiguration as IFavoriteRepository
            IUserRepository::class -> wrapper.userRepository as IFavoriteRepository
            IFavoriteRepository::class -> wrapper.favoriteRepository as IFavoriteRepository
            IAlertRepository::class -> wrapper.alertRepository as IFavoriteRepository
            IPreferenceRepository::class -> wrapper.preferencesRepository as IFavoriteRepository
            AccountCustomizationPreferencesDataSource::class -> wrapper.account as IFavoriteRepository
            else -> throw IllegalStateException("Unable to inject the following type : " + IFavoriteRepository::class.java.simpleName)
        }
    }

    /**
     * Returns only after both favorites are handled or a location error is sent. Home is loaded
     * before work, each blocking until its own callback signals, so dataHolder holds both sides
     * before the success intent is built.
     */
    private fun loadHomeAndWork(home: Favorite, work: Favorite) {

        // isIdle is true while the helper is still connecting (idle). The state is read under
        // the lock, so a signal from locationConnectedNotify can't come between check and wait.
        lock.withLock { while (locationHelper.isIdle) condition.await() }

        // A null last location after connecting leaves no position to route from, so a location
        // error is sent instead of any search.
        val lastLocation = locationHelper.lastLocation
        if (lastLocation != null) {
            loadFavoriteRoute(lastLocation, home, true)
            loadFavoriteRoute(lastLocation, work, false)

            // Carries the filled dataHolder and the widget id to the widget update service.
            val refreshIntent = Intent(this, HomeWorkUpdateAppWidgetService::class.java).apply {
                action = HomeWorkUpdateAppWidgetService.ACTION_DATA_UPDATE

                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra(HomeWorkUpdateAppWidgetService.EXTRA_DATA_UPDATE, dataHolder)
            }
            WidgetIntents.startServiceCompat(this, refreshIntent)
        } else {
            sendLocationError()
        }
    }

    /**
     * With a non-null favorite, the search starts while the lock is held and await then releases
     * it, so a callback on another thread cannot signal before this thread is waiting. A null
     * favorite marks its side unavailable at once, with no search and no wait.
     */
    private fun loadFavoriteRoute(location: Location, favorite: Favorite?, isHome: Boolean) {
        if (favorite != null) {
            val favoriteType = if (isHome) CalvevelFavoriteType.HOME else CalvevelFavoriteType.WORK
            lock.withLock {
                searchFavoriteAddress(location, favorite.address, favoriteType)
                // Block until the search or route callback signals a result
                condition.await()
            }
        } else if (isHome) {
            dataHolder.markHomeUnavailable()
        } else {
            dataHolder.markWorkUnavailable()
        }
    }

    /**
     * A null address is searched as an empty string. Search failure and a null resolved location
     * both end in storeFailure, which signals the waiting worker; a found location moves on to the
     * route request.
     */
    private fun searchFavoriteAddress(location: Location, address: String?, favoriteType: CalvevelFavoriteType) {
        SearchManager.search(address.orEmpty(), object : SearchCallback() {
            override fun onRequestFailure(throwable: Throwable) {
                storeFailure(favoriteType)
            }

            override fun onRequestSuccess(locationStore: LocationStore) {
                val calvevelLocation = OnRequestSuccessHolder(searchBuilder, locationStore).getCalvevelLocation()
                if (calvevelLocation != null) {
                    requestMultiPathRoute(location, calvevelLocation, favoriteType)
                } else {
                    storeFailure(favoriteType)
                }
            }
        })
    }

    /**
     * Items go to onRouteReceived and errors to onRouteFailed; completion only disposes the
     * subscription and does not signal.
     */
    private fun requestMultiPathRoute(location: Location, destination: CalvevelLocation, favoriteType: CalvevelFavoriteType) {
        routeSubscription = HomeWorkWidgetRequestHelper.getMultiPathRoute(applicationContext, location, destination).subscribe(
            { onRouteReceived(this, favoriteType, it) },
            { onRouteFailed(this, favoriteType, it) },
            { disposeRouteSubscription() }
        )
    }

    private fun disposeRouteSubscription() {
        routeSubscription?.dispose()
    }

    /**
     * Each error sender waits one second, then sends the widget id with EXTRA_ERROR_UPDATE set and
     * an error type: location here, network and response in the two senders below.
     */
    private fun sendLocationError() {
        pauseBriefly()

        val intent = Intent(this, HomeWorkUpdateAppWidgetService::class.java).apply {
            action = HomeWorkUpdateAppWidgetService.ACTION_DATA_UPDATE

            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra(HomeWorkUpdateAppWidgetService.EXTRA_ERROR_UPDATE, true)
            putExtra(HomeWorkUpdateAppWidgetService.EXTRA_ERROR_TYPE, HomeWorkUpdateAppWidgetService.ERROR_TYPE_LOCATION)
        }
        WidgetIntents.startServiceCompat(this, intent)
    }

    private fun sendNetworkError() {
        pauseBriefly()

        val intent = Intent(this, HomeWorkUpdateAppWidgetService::class.java).apply {
            action = HomeWorkUpdateAppWidgetService.ACTION_DATA_UPDATE

            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra(HomeWorkUpdateAppWidgetService.EXTRA_ERROR_UPDATE, true)
            putExtra(HomeWorkUpdateAppWidgetService.EXTRA_ERROR_TYPE, HomeWorkUpdateAppWidgetService.ERROR_TYPE_NETWORK)
        }
        WidgetIntents.startServiceCompat(this, intent)
    }

    /**
     * Sleeps 1000 ms; an interrupt is printed and the method returns early instead of rethrowing.
     */
    private fun pauseBriefly() {
        try {
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    /**
     * Reports ERROR_TYPE_RESPONSE; refreshWidget uses it both for a logged-out user and for a
     * missing home or work favorite.
     */
    private fun sendLoginError() {
        pauseBriefly()

        val intent = Intent(this, HomeWorkUpdateAppWidgetService::class.java).apply {
            action = HomeWorkUpdateAppWidgetService.ACTION_DATA_UPDATE

            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra(HomeWorkUpdateAppWidgetService.EXTRA_ERROR_UPDATE, true)
            putExtra(HomeWorkUpdateAppWidgetService.EXTRA_ERROR_TYPE, HomeWorkUpdateAppWidgetService.ERROR_TYPE_RESPONSE)
        }
        WidgetIntents.startServiceCompat(this, intent)
    }

    override fun onHandleIntent(intent: Intent?) {

        // A null intent or a missing extra yields INVALID_APPWIDGET_ID, and such intents are
        // dropped without any work.
        appWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            refreshWidget()
        }
    }

    private fun getAuthService(): AuthenticationService {
        return authenticationServiceLazy.value
    }

    private fun getFavoriteRepository(): IFavoriteRepository {
        return favoriteRepositoryLazy.value
    }

    /**
     * Checks run in a fixed order and the first failure wins: no connection gives a network error,
     * then logged out a response error, then a missing favorite a response error, then disabled
     * location services a location error. Routes load only when all pass.
     */
    private fun refreshWidget() {
        // A null favorites list makes both values null, which ends in the response error unless an
        // earlier check fires.
        val favoriteHome = getFavoriteRepository().favorites?.home
        val favoriteWork = getFavoriteRepository().favorites?.work

        if (!ConnectivityUtil.isConnected(this)) {
            sendNetworkError()
        } else if (!getAuthService().authenticationState.isLoggedIn) {
            sendLoginError()
        } else if (favoriteHome != null && favoriteWork != null) {
            if (!LocationUtil.isLocationServicesEnabled(applicationContext)) {
                sendLocationError()
            } else {
                loadHomeAndWork(favoriteHome, favoriteWork)
            }
        } else {
            sendLoginError()
        }
    }

    /**
     * The lock and condition are static, so every instance of this service in the process shares
     * them.
     */
    companion object {

        // Lets the worker thread wait for the asynchronous location and route callbacks
        private val lock = ReentrantLock()
        private val condition = lock.newCondition()

        /**
         * The holder is destructured into transport label and route, in that order.
         */
        private fun onRouteReceived(service: HomeWorkUpdateDataAppWidgetService, favoriteType: CalvevelFavoriteType, routeHolder: HomeWorkWidgetRequestHelper.MultiPathRouteHolder) {
            val (transportLabel, route) = routeHolder
            service.storeRouteResult(transportLabel, route, favoriteType)
        }

        /**
         * Records the failure, which signals the worker, then disposes the subscription, since an
         * RxJava error is not followed by completion.
         */
        private fun onRouteFailed(service: HomeWorkUpdateDataAppWidgetService, favoriteType: CalvevelFavoriteType, throwable: Throwable) {
            service.storeFailure(favoriteType)
            service.disposeRouteSubscription()
        }

    }

    /**
     * Writes the route's time label and the lowercased transport label for the given side, then
     * wakes the worker. For example, a label "Bus" is stored as "bus" and a null label as an empty
     * string. Other favorite types store nothing but still signal.
     */
    private fun storeRouteResult(transportLabel: String?, route: MultiPathRoute, favoriteType: CalvevelFavoriteType) {
        when (favoriteType) {
            CalvevelFavoriteType.HOME -> {
                dataHolder.setHomeTime(route.timeLabel)
                dataHolder.setHomeTransport(transportLabel?.lowercase() ?: "")
            }
            CalvevelFavoriteType.WORK -> {
                dataHolder.setWorkTime(route.timeLabel)
                dataHolder.setWorkTransport(transportLabel?.lowercase() ?: "")
            }
            else -> Unit
        }
        lock.withLock { condition.signalAll() }
    }

    /**
     * Marks the side empty, which differs from the unavailable mark used for a null favorite, then
     * signals; other types only signal.
     */
    private fun storeFailure(favoriteType: CalvevelFavoriteType) {
        when (favoriteType) {
            CalvevelFavoriteType.HOME -> dataHolder.markHomeEmpty()
            CalvevelFavoriteType.WORK -> dataHolder.markWorkEmpty()
            else -> Unit
        }
        lock.withLock { condition.signalAll() }
    }
}
