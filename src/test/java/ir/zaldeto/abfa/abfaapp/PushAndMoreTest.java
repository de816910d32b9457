/*
 * Robolectric tests of push tokens, push messages, HotMovie and Utility.checkPermission. Refreshed
 * tokens must reach the server and preferences only for a logged-in user, and MainMenu resends the
 * token after a first login. Push messages become notifications that open Login or
 * ShowNotification. checkPermission has three storage-permission outcomes. The tests that use a
 * server start and stop their own, and they wait with WebService.idleUntil because uploads run
 * asynchronously.
 */
package ir.zaldeto.abfa.abfaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import ir.zaldeto.abfa.abfaapp.stubs.AbfaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PushAndMoreTest {

    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** A refreshed token goes to the server and preferences when logged in, nowhere when not. */
    @Test
    public void pushTokenReachesServerAndPreferences() throws Exception {
        AbfaServer server = WebService.startServer();
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Utility.Sharedp_Name, Context.MODE_PRIVATE);
        // Read once, so every later check compares with the same token.
        String token = FirebaseInstanceId.getInstance().getToken();
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        WebService.logIn("1003", "3456", false);
        service.onTokenRefresh();
        // After logIn for 1003 with the flag false, the refresh saves no token.
        assertNull(sp.getString(Utility.Sharedp_Var_tokennotification, null));

        WebService.logIn("1001", "1234", true);
        service.onTokenRefresh();
        // Waits on the server first; the preference must then already hold the same token.
        WebService.idleUntil(() -> token.equals(server.token("1001")));
        assertEquals(token, sp.getString(Utility.Sharedp_Var_tokennotification, null));
        // The earlier refresh sent nothing for 1003.
        assertNull(server.token("1003"));
        server.stop();
    }

    /** MainMenu's start after a first login sends the token, not an empty one. */
    @Test
    public void mainMenuSendsTokenAfterFirstLogin() throws Exception {
        AbfaServer server = WebService.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        Login login = AccountTest.typeLogin("1002", "2345");
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the started MainMenu intent; it sits in an
        // array because a lambda can capture only effectively final locals.
        WebService.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        server.stop();
        // A new server replaces the one that answered the login, so a token found on it can only
        // come from MainMenu's start.
        AbfaServer later = WebService.startServer();
        Robolectric.buildActivity(MainMenu.class, next[0]).setup();
        String token = FirebaseInstanceId.getInstance().getToken();
        WebService.idleUntil(() -> token.equals(later.token("1002")));
        later.stop();
    }

    /** Plain text opens Login; an image message opens ShowNotification with text and image. */
    @Test
    public void pushMessageBecomesNotification() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage("قبض جدید صادر شد"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("قبض جدید صادر شد", shadowOf(n).getContentText());
        // A plain body, without the image marker, gives a notification whose tap opens Login.
        assertEquals(Login.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        String image = Utility.getEncoded64ImageStringFromBitmap(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        // Splitting on "-----" puts the text at index 1 and the Base64 image at index 2, where
        // ShowNotification reads them.
        service.onMessageReceived(new RemoteMessage("hasimage-----قطعی آب-----" + image));
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("قطعی آب", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ShowNotification.class.getName(), open.getComponent().getClassName());
        // Built from the notification's own intent, so MessageBody reaches ShowNotification as a
        // tap would deliver it.
        Activity shown = Robolectric.buildActivity(ShowNotification.class, open).setup().get();
        assertEquals("قطعی آب", ((TextView) shown.findViewById(R.id.lbl_shownotification_text)).getText().toString());
        Bitmap b = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.img_shownotification_image)).getDrawable()).getBitmap();
        assertEquals(3, b.getWidth());
        // The 3x2 bitmap keeps its size through Base64 encoding and decoding.
        assertEquals(2, b.getHeight());
    }

    /** HotMovie hands its clip URL to the VideoView and starts it. */
    @Test
    public void hotMoviePlaysItsClip() {
        HotMovie movie = Robolectric.buildActivity(HotMovie.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) movie.findViewById(R.id.videoView));
        assertEquals(movie.video_url, video.getVideoURIString());
        // The view was given the activity's clip URL and has started playing.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /** Storage permission granted, requested, or explained by a dialog whose button requests it. */
    @Test
    public void checkPermissionGrantsRequestsOrExplains() {
        Activity a = Robolectric.buildActivity(TrackingCode.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertTrue(Utility.checkPermission(a));
        // When the permission is granted, checkPermission returns true and requests nothing.
        assertNull(shadowOf(a).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        assertFalse(Utility.checkPermission(a));
        assertEquals(STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // When it is denied without a rationale, checkPermission requests the permission directly
        // and shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // A new activity, so the request recorded on the previous one cannot satisfy the next
        // check.
        a = Robolectric.buildActivity(TrackingCode.class).setup().get();
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        assertFalse(Utility.checkPermission(a));
        // When a rationale is due, checkPermission shows an explaining dialog instead of
        // requesting.
        assertNull(shadowOf(a).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("External storage permission is necessary", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click, which makes the request
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestCode);
    }
}
