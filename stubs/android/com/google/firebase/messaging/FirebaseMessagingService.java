// Stands in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): there is no push server
// here, so nothing delivers messages or tokens; callers (and tests) call onMessageReceived / onNewToken directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
