/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not served
 * here; a push service). Nothing pushes to it: a push is delivered by calling the service's
 * onMessageReceived with a RemoteMessage built from a data map.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
