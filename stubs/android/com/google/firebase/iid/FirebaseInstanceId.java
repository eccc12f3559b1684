/*
 * Stand-in for Firebase Cloud Messaging, whose served versions lack FirebaseInstanceIdService and
 * need Google servers: tokens are issued on this device, messages are handed in by the host.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This device's token, issued on first use and kept until deleteInstanceId. */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
