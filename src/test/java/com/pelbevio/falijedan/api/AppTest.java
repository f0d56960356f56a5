package com.pelbevio.falijedan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.pelbevio.falijedan.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App is the application and sets up the Facebook SDK, so analytics events log with no network. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appSetsUpFacebookSoEventsLogOffline() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(FacebookSdk.isInitialized());

        Bundle params = new Bundle();
        params.putString("sport", "football");
        AppEventsLogger logger = AppEventsLogger.newLogger(RuntimeEnvironment.getApplication());
        logger.logEvent("joined_public_event", params);
        logger.flush();

        assertEquals(RuntimeEnvironment.getApplication().getString(com.pelbevio.falijedan.R.string.facebook_app_id),
                FacebookSdk.getApplicationId());
    }
}
