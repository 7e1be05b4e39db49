package localserver;

import com.calvevel.services.utils.PlatformConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * The local server for one test, with the app's platform and the k SDK (com.k.baseUrl) pointed at it, stopped after
 * the test. On a test class marked {@code @LazyApplication(LazyApplication.LazyLoad.ON)}, the application then starts
 * against it.
 */
public class LocalServerRule extends ExternalResource {

    public LocalServer server;

    @Override
    protected void before() throws Throwable {
        server = LocalServer.start(0);
        PlatformConfig.overridePlatform(server.platform());
        System.setProperty("com.k.baseUrl", server.baseUrl() + "/api");
        RuntimeEnvironment.getApplication();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("com.k.baseUrl");
    }
}
