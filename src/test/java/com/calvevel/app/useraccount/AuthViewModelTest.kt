/*
 * Runs AuthViewModel's account jobs against a LocalServerRule server on a Robolectric
 * AppCompatActivity: sign-in, favorites, alerts, travel preferences, token refresh, sign-out from
 * the account web page, pushing prepared data after sign-up, and picking the platform. Each job
 * returns a LiveData of State values. record observes that LiveData and keeps every state, while
 * value waits for Complete and then returns the single Success or throws the first Error's
 * exception. waitFor polls a condition while idling the main looper, so work posted there can run.
 * setUp installs a browser before the activity is built, because signIn depends on AppAuth
 * launching an activity for the sign-in page.
 */
package com.calvevel.app.useraccount

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.calvevel.account.model.Alert
import com.calvevel.account.model.Favorite
import com.calvevel.account.model.Preferences
import com.calvevel.account.utils.exception.SessionExpired
import com.calvevel.account.utils.uri.AccountUrlUtils
import com.calvevel.app.R
import com.calvevel.app.useraccount.ui.AccountWebViewFragment
import com.calvevel.app.useraccount.data.AccountPreferences
import com.calvevel.app.useraccount.data.State
import com.calvevel.preference.PreferencesHelper
import com.calvevel.preference.StringPrefs
import com.calvevel.services.utils.PlatformConfig
import localserver.LocalServerRule
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.net.HttpURLConnection
import java.net.URL

/**
 * The account jobs through AuthViewModel, as the drawer and the pages use it, against the local server. The browser
 * step of the sign-in is done here as the user would: the sign-in form is posted and its redirect handed back to the
 * app as AppAuth's redirect activity does.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AuthViewModelTest {

    @get:Rule
    val localServer = LocalServerRule()
    private lateinit var activity: AppCompatActivity
    private lateinit var viewModel: AuthViewModel

    @Before
    fun setUp() {
        installBrowser()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before create because AppCompatActivity refuses to create without an
        // AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        activity = controller.create().get()
        // The view model is scoped to the activity, so the same instance serves every call in a
        // test.
        viewModel = ViewModelProvider(activity)[AuthViewModel::class.java]
        // Called once the activity is created but before it is started and resumed.
        viewModel.prepareForAuthentication(activity)
        controller.start().resume()
    }

    @Test
    fun signInShowsTheUserName() {
        signIn("Ada Lovelace")
        assertTrue(viewModel.isLoggedIn())
        assertEquals("Ada Lovelace", viewModel.getUserInfo().value?.name)
    }

    @Test
    fun favoritesAreCreatedListedUpdatedAndDeleted() {
        signIn("Favorites")
        // Creates one favorite per Favorite.Type in enum order; the later indexes 1 and 2, and the
        // two-item list after one deletion, hold only if there are exactly three types.
        val created = Favorite.Type.values().map { type ->
            success(viewModel.createFavorite(Favorite("", "poi-$type", "My $type", "1 rue $type", true, type)))
        }
        assertEquals(created, success(viewModel.fetchFavorites()))
        val work = created[1].copy(address = "2 avenue du Travail")
        assertEquals(work, success(viewModel.updateFavorite(work)))
        success(viewModel.deleteFavorite(created[2]))
        assertEquals(listOf(created[0], work), success(viewModel.fetchFavorites()))
        // The fetch also updates the favorites LiveData, which must match the server's list.
        assertEquals(listOf(created[0], work), viewModel.favorites.value)
    }

    @Test
    fun alertsAreCreatedListedUpdatedAndDeleted() {
        signIn("Alerts")
        val alert = Alert("", true, "provider", "car", "home", "work", "To work", Alert.Type.FROM_HOME_TO_WORK,
            listOf(Alert.Day.MONDAY, Alert.Day.FRIDAY), 7, 45)
        val created = success(viewModel.createAlert(alert))
        // The server assigns the uuid and returns every other field as sent.
        assertEquals(alert.copy(uuid = created.uuid), created)
        assertEquals(listOf(created), success(viewModel.fetchAlerts()))
        val later = created.copy(hour = 8, activate = false)
        assertEquals(later, success(viewModel.updateAlert(later)))
        assertEquals(listOf(later), success(viewModel.fetchAlerts()))
        // deleteAlerts takes no argument and removes all of the user's alerts, so the next fetch
        // is empty.
        success(viewModel.deleteAlerts())
        assertEquals(emptyList<Alert>(), success(viewModel.fetchAlerts()))
    }

    @Test
    fun travelPreferencesAreWrittenAndRead() {
        signIn("Preferences")
        // The two null modes must come back as null, because the read value has to equal the
        // written one.
        val preferences = Preferences("bike", Preferences.Bike(true, Preferences.SpeedType.FAST),
            Preferences.Car("crit-2", 6.5f, "diesel", "car-1"), null, null, Preferences.Pedestrian(Preferences.SpeedType.SLOW))
        assertEquals(preferences, success(viewModel.updatePreferences(preferences)))
        assertEquals(preferences, success(viewModel.fetchPreferences()))
    }

    @Test
    fun refreshGivesANewAccessToken() {
        signIn("Refresh")
        val before = viewModel.accessToken
        val after = success(viewModel.refreshSession(true))
        assertNotEquals(before, after)
        assertEquals(after, viewModel.accessToken)
    }

    @Test
    fun refreshWithoutSessionIsSessionExpired() {
        // Without any sign-in, the refresh still ends in Complete, after exactly one Error.
        val states = viewModel.refreshSession(true).record()
        waitFor { states.lastOrNull() as? State.Complete }
        assertTrue((states.single { it is State.Error } as State.Error).exception is SessionExpired)
    }

    @Test
    fun signOutThroughTheAccountPageExpiresTheSession() {
        signIn("Sign out")
        // accountUrl needs the token, so this only works after signIn.
        val url = AccountUrlUtils.accountUrl(viewModel.configuration, viewModel.accessToken!!)
        val fragment = AccountWebViewFragment.newInstance(url)
        fragment.show(activity.supportFragmentManager, null)
        // Idling the main looper lets the dialog fragment create its view before requireView is
        // called.
        shadowOf(Looper.getMainLooper()).idle()
        val events = mutableListOf<String>()
        fragment.callback = object : AccountWebViewFragment.Callback {
            override fun onAccountUpdated() { events.add("updated") }
            override fun onAccountDeletion() { events.add("deleted") }
            override fun onAccountDeletionError() { events.add("deletion error") }
            override fun onLogout() { events.add("logged out") }
            override fun onLogoutError() { events.add("logout error") }
        }
        // The page's log out link, followed as the web view does: the server ends the session and redirects to the app.
        val page = URL(url).readText()
        // The link is found by its text in the page HTML; &amp; is turned back into & because the
        // href is HTML-escaped.
        val logout = Regex("href=\"([^\"]*)\">Se déconnecter</a>").find(page)!!.groupValues[1].replace("&amp;", "&")
        // The link is resolved against the page URL, and redirects are not followed, so the
        // Location header can be read and passed to the web view.
        val connection = URL(URL(url), logout).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val redirect = Uri.parse(connection.getHeaderField("Location"))
        val webView = fragment.requireView().findViewById<WebView>(R.id.fragment_account_web_view)
        // The request describes a main-frame GET redirect; true means the fragment handles the
        // redirect itself rather than loading it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = redirect
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }))
        // The callback runs asynchronously, so the test waits for the first event before checking
        // that it is the only one.
        waitFor { events.firstOrNull() }
        assertEquals(listOf("logged out"), events)
        assertFalse(viewModel.isLoggedIn())
        // The view model clears its user when the logged-out state reaches it, on the main looper.
        waitFor { true.takeIf { viewModel.getUserInfo().value == null } }
    }

    @Test
    fun customizationAfterSignUpPushesWhatWasPrepared() {
        val home = Favorite("", "poi-home", "Home", "1 rue de la Maison", true, Favorite.Type.HOME)
        val work = Favorite("", "poi-work", "Work", "2 rue du Bureau", true, Favorite.Type.WORK)
        val toWork = Alert("", true, "provider", "transit", "", "", "To work", Alert.Type.FROM_HOME_TO_WORK,
            listOf(Alert.Day.MONDAY), 8, 0)
        val preferences = Preferences("walk", null, null, null, null, Preferences.Pedestrian(Preferences.SpeedType.NORMAL))
        // Account data prepared before sign-in: the two favorites, preferences, and two alerts
        // with empty favorite ids, the second being the return trip at 18.
        AuthenticationServicesUglyWrapper.account.account = AccountPreferences(preferences, home, work, toWork,
            toWork.copy(label = "To home", type = Alert.Type.FROM_WORK_TO_HOME, hour = 18))
        signIn("Customization")
        // The prepared account is cleared once it has been pushed, so the checks wait for null.
        waitFor { (AuthenticationServicesUglyWrapper.account.account == null).takeIf { it } }

        val favorites = success(viewModel.fetchFavorites())
        // The uuids come from the server, so they are blanked before comparing with what was
        // prepared.
        assertEquals(listOf(home, work), favorites.map { it.copy(uuid = "") })
        val alerts = success(viewModel.fetchAlerts())
        // The alerts' empty ids were filled from the created favorites: home to work first, then
        // work to home.
        assertEquals(listOf(favorites[0].uuid to favorites[1].uuid, favorites[1].uuid to favorites[0].uuid),
            alerts.map { it.fromFavoriteId to it.toFavoriteId })
        assertEquals(preferences, success(viewModel.fetchPreferences()))
    }

    @Test
    fun accountServicesStartOnAPlatformTheLegacyScreensStore() {
        // The legacy screens keep their platform (LOCAL, PPROD too) in the same setting that init reads.
        PreferencesHelper.getInstance(activity).set(StringPrefs.PLATFORM, "LOCAL")
        AuthenticationServicesUglyWrapper.init(activity.application)
        // init must pick the account issuer of the platform set just above.
        assertEquals(PlatformConfig.getUrlAccount(), AuthenticationServicesUglyWrapper.authConfiguration.issuer)
    }

    /** Signs in as the app does: AppAuth opens the sign-in page, the user signs in, the redirect comes back. */
    private fun signIn(name: String) {
        // Recording starts before anything waits, so no login state is missed.
        val states = viewModel.login().record()
        val launch = waitFor { shadowOf(activity).nextStartedActivityForResult }
        // The serialized request and the sign-in page intent are read from the extras of the
        // activity AppAuth started.
        val request = AuthorizationRequest.jsonDeserialize(launch.intent.getStringExtra("authRequest")!!)
        val page = launch.intent.getParcelableExtra<Intent>("authIntent")!!.data!!
        // The sign-in form is the authorization query followed by the user name, and it is posted
        // to the page URL without its query.
        val form = page.encodedQuery + "&name=" + Uri.encode(name)
        val connection = URL(page.toString().substringBefore('?')).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(form.toByteArray()) }
        // The Location header carries the redirect back to the app, which AuthorizationResponse
        // parses against the original request.
        val redirect = Uri.parse(connection.getHeaderField("Location"))
        val response = AuthorizationResponse.Builder(request).fromUri(redirect).build()
        // Delivers the response as the sign-in activity's OK result, completing login.
        shadowOf(activity).receiveResult(launch.intent, Activity.RESULT_OK, response.toIntent())
        // Throws if login ended in an error.
        states.value()
        // Signing in is only finished once the user info has arrived.
        waitFor { viewModel.getUserInfo().value }
    }

    /** A browser that AppAuth can pick to show the sign-in page. */
    private fun installBrowser() {
        // Registers a browsable VIEW handler for http and https so AppAuth has an activity to open
        // the page with.
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val filter = IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        }
        val info = ResolveInfo().apply {
            this.filter = filter
            activityInfo = ActivityInfo().apply { packageName = "com.example.browser"; name = "Browser" }
        }
        packageManager.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null))
            .addCategory(Intent.CATEGORY_BROWSABLE), info)
        // The browser package is also installed with one signature, so looking up its package info
        // finds it.
        packageManager.installPackage(PackageInfo().apply {
            packageName = "com.example.browser"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("00"))
        })
    }

    private fun <T> success(liveData: LiveData<State<T>>): T = liveData.record().value()

    /** Every state the LiveData takes from now on. */
    private fun <T> LiveData<State<T>>.record(): List<State<T>> = mutableListOf<State<T>>().also { states ->
        observeForever { states.add(it) }
    }

    /** The value of Success, once Complete has come. */
    private fun <T> List<State<T>>.value(): T {
        // Waits until the last recorded state is Complete; single then throws unless exactly one
        // Success came before it.
        waitFor { lastOrNull() as? State.Complete }
        filterIsInstance<State.Error<T>>().firstOrNull()?.let { throw it.exception }
        return (single { it is State.Success } as State.Success<T>).value
    }

    /**
     * Checks value every 10 ms for up to 30 s, idling the main looper before each check. null
     * keeps it waiting, which is why callers map false to null with takeIf; a timeout fails with
     * AssertionError.
     */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("Timed out")
    }
}
