// Stand-in for Firebase (a messaging service that cannot be had here).
package com.google.firebase.messaging;

/**
 * A received push message.
 */
public class RemoteMessage {

    private final Notification notification;

    /**
     * @param body the notification's body, null for a message without a notification
     */
    public RemoteMessage(String body) {
        notification = body == null ? null : new Notification(body);
    }

    /**
     * @return the notification part, null if there is none
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
