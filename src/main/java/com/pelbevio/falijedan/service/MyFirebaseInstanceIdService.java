/*
 * When Firebase reports a refreshed instance ID token, logs it and starts
 * RegistrationIntentService, which reads the current token again itself and sends it to the
 * server.
 */
package com.pelbevio.falijedan.service;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String logTag = MyFirebaseInstanceIdService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(logTag, "Refreshed token: " + refreshedToken);
        startService( new Intent( this, RegistrationIntentService.class ) );
    }
}
