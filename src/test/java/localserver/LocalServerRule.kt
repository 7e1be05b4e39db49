package localserver

import com.calvevel.services.utils.PlatformConfig
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * The local server for one test, with the app's platform pointed at it, stopped after the test. On a test class marked
 * `@LazyApplication(LazyApplication.LazyLoad.ON)`, the application then starts against it.
 */
class LocalServerRule : ExternalResource() {

    lateinit var server: LocalServer

    override fun before() {
        server = LocalServer.start(0)
        PlatformConfig.overridePlatform(server.platform())
        RuntimeEnvironment.getApplication()
    }

    override fun after() = server.stop()
}
