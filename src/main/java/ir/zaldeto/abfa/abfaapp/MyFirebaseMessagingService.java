/*
 * Passes the body of each message's notification payload to the shared NotificationHandler, which
 * builds and posts the notification the user sees.
 */
package ir.zaldeto.abfa.abfaapp;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns each received push message into a notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NotificationHandler.getInstance(this).createSimpleNotification(this,
                remoteMessage.getNotification().getBody());
    }
}
