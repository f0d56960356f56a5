package com.pelbevio.falijedan.app;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.pelbevio.falijedan.util.AppUpdateWatcher;
import com.pelbevio.falijedan.util.Prefs;

/**
 * The application: keeps the auth token for the running process and sets up what the screens
 * expect at start (preferences, the Facebook SDK behind AppEventsLogger, the app version check).
 */
public class App extends Application {

    private static App instance;

    /**
     * "Bearer "-prefixed token, set after the SMS verification.
     */
    private static String authToken;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Prefs.init(this);
        FacebookSdk.sdkInitialize(this);
        AppUpdateWatcher.register(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(String token) {
        authToken = token;
    }
}
