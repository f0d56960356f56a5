/*
 * Exercises the services ApiFactory builds against an in-process backend that is started fresh for
 * each test. Setup clears the token both in App and in Prefs, so the first calls go out
 * anonymously. signIn then walks the phone check, registration and SMS verification. The single
 * test checks the 401 and 422 answers, how ApiErrorParser reads the rejected phones, and the base
 * URL used for location.
 */
package com.pelbevio.falijedan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.service.GroupApi;
import com.pelbevio.falijedan.api.service.LocationApi;
import com.pelbevio.falijedan.api.service.SmsAuthApi;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.app.App;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.Group;
import com.pelbevio.falijedan.model.Location;
import com.pelbevio.falijedan.model.Token;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.model.UserDetails;
import com.pelbevio.falijedan.model.error.APIErrorPhones;
import com.pelbevio.falijedan.util.ApiErrorParser;
import com.pelbevio.falijedan.util.Prefs;

import java.io.IOException;
import java.util.Arrays;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The services, built by ApiFactory as the screens build them, against the stand-in backend
 * started on a free port (the system property falijedan.backend.url points the app at it).
 * Seeded users: 1 Ana (+38761000001), 2 Marko, 3 Lejla; events 1 private (Marko's, Ana invited),
 * 2 public on request (Lejla's), 3 public with instant join (Marko's), 4 past (Ana's).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

    private Application app;
    private Backend backend;

    @Before
    public void startBackend() throws IOException {
        // Port 0 asks for any free port, and the URL built below uses the port the backend
        // actually bound.
        backend = Backend.start(0);
        System.setProperty(ApiFactory.BACKEND_URL_PROPERTY, "http://127.0.0.1:" + backend.getPort() + "/");
        app = RuntimeEnvironment.getApplication();
        // Both the in-memory token and the stored one are cleared, so no earlier sign-in rides
        // along on these requests.
        App.setAuthToken(null);
        Prefs.setToken(app, "");
    }

    @After
    public void stopBackend() {
        // The property is cleared after stopping, so later code does not build services against a
        // closed port.
        Backend.stop();
        System.clearProperty(ApiFactory.BACKEND_URL_PROPERTY);
    }

    /** Signs Ana in as CheckPhoneActivity and AuthActivity do, reading the SMS code the backend printed. */
    private int signIn() throws IOException {
        assertTrue(ApiFactory.createService(UserApi.class, app).checkPhoneExists("+38761000001").execute().body().isPhoneValid());
        User user = ApiFactory.createService(SmsAuthApi.class, app).registerSmsUser("First name", "Last name", "+38761000001").execute().body();
        assertEquals("Ana", user.getFirstName());
        // The code is taken from the backend and must match the SMS line it recorded in its
        // outbox, so verification uses exactly what a user would receive.
        int code = Backend.smsCode("+38761000001");
        assertTrue(backend.outbox().contains("SMS to +38761000001: " + code));
        Token token = ApiFactory.createService(SmsAuthApi.class, app).verifySmsLogin(user.getId(), code).execute().body();
        // Requests after this carry the token, which is why the group call below is answered with
        // 422 for its phones rather than 401.
        App.setAuthToken("Bearer " + token.getToken());
        return user.getId();
    }

    @Test
    public void withoutTokenRequestsGet401AndBadPhonesA422ThatApiErrorParserReads() throws IOException {
        Response<UserDetails> anonymous = ApiFactory.createService(UserApi.class, app).getUserDetails(1).execute();
        assertEquals(401, anonymous.code());
        // The short local number 061 draws a 422 and not a 401, so the phone check works without
        // any token.
        assertEquals(422, ApiFactory.createService(UserApi.class, app).checkPhoneExists("061").execute().code());

        int me = signIn();
        Response<Group> invalid = ApiFactory.createService(GroupApi.class, app)
                .createGroup(me, Arrays.asList("+38761000002", "12ab"), "Bad").execute();
        assertEquals(422, invalid.code());
        APIErrorPhones error = ApiErrorParser.parseErrorPhones(invalid);
        // Only the malformed entry is reported back; the valid +38761000002 is absent from the
        // error's phone list.
        assertEquals(Arrays.asList("12ab"), error.getApiErrorPhones().get(0).getPhones());

        // This Retrofit instance is built by hand, taking only its base URL from ApiFactory's
        // location setting.
        Retrofit location = new Retrofit.Builder()
                .baseUrl(ApiFactory.getLocationApiUrl(app))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Location here = location.create(LocationApi.class).getLocation().execute().body();
        // The latitude is the backend's fixed answer, and the resource check confirms the
        // configured URL does not point at the public ip-api service.
        assertEquals(43.8563, here.getLatitude(), 1e-6);
        assertFalse(app.getString(R.string.location_api_url).contains("ip-api"));
    }
}
