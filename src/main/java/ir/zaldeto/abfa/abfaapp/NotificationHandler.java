/*
 * Builds and posts the app's single status-bar notification from a message body. A body starting
 * with "hasimage" opens ShowNotification with the full body as an extra and shows the part after
 * the first "-----" as text. Any other body opens Login and is shown as it is. One instance and
 * one NotificationManager are created on the first getInstance call and reused afterwards.
 */
package ir.zaldeto.abfa.abfaapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class NotificationHandler {
    private static NotificationHandler nHandler = null;
    private static NotificationManager mNotificationManager;

    private NotificationHandler() {
    }

    /**
     * The context matters only on the first call, when the manager is taken from its application
     * context. Later calls ignore it.
     */
    public static NotificationHandler getInstance(Context context) {
        if (nHandler == null) {
            nHandler = new NotificationHandler();
            mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }

        return nHandler;
    }

    public void createSimpleNotification(Context context, String MessageBody) {
        Intent resultIntent;
        boolean isSpecialMessage = MessageBody.startsWith("hasimage");
        if (isSpecialMessage) {
            resultIntent = new Intent(context, ShowNotification.class);
            resultIntent.putExtra("MessageBody", MessageBody);

        } else {
            resultIntent = new Intent(context, Login.class);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
        // its extras with those of the newest message.
        PendingIntent resultPending = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        String text;
        if (isSpecialMessage) {
            // For example, "hasimage-----Hello-----x" splits into ["hasimage", "Hello", "x"], so
            // the text is "Hello".
            String[] split = MessageBody.split("-----");
            text = split[1];
        } else {
            text = MessageBody;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.flash_icon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(text).setContentIntent(resultPending);
        // The fixed id 10 makes each new notification replace the one already shown, instead of
        // stacking.
        mNotificationManager.notify(10, mBuilder.build());

    }
}
