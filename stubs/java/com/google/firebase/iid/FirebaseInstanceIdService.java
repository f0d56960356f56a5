/*
 * Stand-in for Firebase's FirebaseInstanceIdService (firebase-iid is not served here; a push
 * service): onTokenRefresh is where the app hears of a new token. The stand-in's token never
 * changes, so nothing calls it but a test.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
