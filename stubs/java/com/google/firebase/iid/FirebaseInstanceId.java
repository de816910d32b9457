// Stand-in for Firebase (a messaging service that cannot be had here).
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Holds this app instance's messaging token, made once and kept.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
