package com.pelbevio.falijedan;

import android.content.Context;
import android.os.Looper;

import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.SmsAuthApi;
import com.pelbevio.falijedan.app.App;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.Token;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.util.Prefs;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in backend in-process on a free port, the app pointed at it, and a user
 * signed in the way CheckPhoneActivity and AuthActivity store a sign-in.
 */
public final class BackendFixture {

    private BackendFixture() {
    }

    public static Backend start() throws IOException {
        Backend backend = Backend.start(0);
        System.setProperty(ApiFactory.BACKEND_URL_PROPERTY, "http://127.0.0.1:" + backend.getPort() + "/");
        return backend;
    }

    public static void stop() {
        Backend.stop();
        System.clearProperty(ApiFactory.BACKEND_URL_PROPERTY);
        App.setAuthToken(null);
    }

    /** Registers (or finds) the user with this phone, verifies the SMS code and stores the sign-in. */
    public static User signIn(Context context, String firstName, String lastName, String phone) throws IOException {
        SmsAuthApi api = ApiFactory.createService(SmsAuthApi.class, context);
        User user = api.registerSmsUser(firstName, lastName, phone).execute().body();
        Token token = api.verifySmsLogin(user.getId(), Backend.smsCode(phone)).execute().body();
        Prefs.setFirstName(context, user.getFirstName());
        Prefs.setLastName(context, user.getLastName());
        Prefs.setPhoneNumber(context, user.getPhone());
        Prefs.setUserId(context, user.getId());
        App.setAuthToken("Bearer " + token.getToken());
        Prefs.setToken(context, "Bearer " + token.getToken());
        return user;
    }

    /**
     * Runs the main looper until the condition holds (5 s at most), then a little longer, so that
     * answers already on their way from the backend reach the screen too.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
        }
        for (int i = 0; i < 5; i++) {
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }
}
