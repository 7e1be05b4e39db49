package com.calvevel.mytrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.calvevel.mytrips.data.MyTripsRepositoryImpl;
import com.calvevel.mytrips.di.TripModule;
import com.calvevel.mytrips.provider.CoroutineContextProvider;
import com.calvevel.mytrips.provider.TripsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;
import localserver.MyTripsHandler;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class MyTripsPresenterTest {
    private LocalServer server;
    private Application app;
    private final List<MyTripsUIState> states = new ArrayList<>();
    private MyTripsPresenterImpl presenter;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The service as TripModule builds it, on the local server.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(server.baseUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(TripModule.INSTANCE.provideOkHttpClient(app, TripModule.INSTANCE.provideMockInterceptor()))
                .build();
        TripsService service = TripModule.INSTANCE.provideMyTripsRetrofitService(retrofit);
        presenter = new MyTripsPresenterImpl(new CoroutineContextProvider.Default(),
                new MyTripsRepositoryImpl(app, service), new RequirementManagerImpl());
        presenter.onAttachView(states::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitForStates(int count) throws InterruptedException {
        for (int i = 0; i < 100 && states.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void withConsentAndLocationTheWeekComesFromTheServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        long now = System.currentTimeMillis();
        MyTripsHandler.ACTIVITIES.put("activity-2", "device-2");
        // About 2.2 km north today.
        MyTripsHandler.LOCATIONS.put("device-2", new ArrayList<>(Arrays.asList(
                new MyTripsHandler.Point(now - 60_000, 48.85, 2.35), new MyTripsHandler.Point(now, 48.87, 2.35))));

        presenter.requestData(app, new MyTripsConfig("activity-2", true));
        waitForStates(2);

        assertTrue(states.get(0) instanceof LoadingUIState);
        SuccessUIState success = (SuccessUIState) states.get(1);
        assertEquals(7, success.getData().getTimeline().size());
        assertEquals(2f, success.getData().getTotalDistance(), 0f);
    }

    @Test
    public void withoutConsentTheConsentIsAskedFirst() throws Exception {
        presenter.requestData(app, new MyTripsConfig("activity-3", false));
        waitForStates(2);

        ErrorUIState error = (ErrorUIState) states.get(1);
        assertEquals(app.getString(R.string.my_trips_missing_rgpd), error.getErrorMessage());
        assertTrue(error.getHasAction());
        assertTrue(error.getData().isEmpty());
    }
}
