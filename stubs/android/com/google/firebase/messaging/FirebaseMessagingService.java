/*
 * Stand-in for Firebase Cloud Messaging, whose served versions lack FirebaseInstanceIdService and
 * need Google servers: tokens are issued on this device, messages are handed in by the host.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each message that arrives for this app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
