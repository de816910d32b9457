package ir.zaldeto.abfa.abfaapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import ir.zaldeto.abfa.abfaapp.stubs.AbfaServer;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserTest {
    AbfaServer server;

    @Before
    public void start() throws Exception {
        server = Jobs.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY);
    }

    @After
    public void stop() {
        server.stop();
    }

    static void type(Activity a, String first, String last, String code, String mobile) {
        int[] ids = {R.id.txt_reg_firstname, R.id.txt_reg_lastname, R.id.txt_reg_codemeli, R.id.txt_reg_phonenum};
        String[] values = {first, last, code, mobile};
        for (int i = 0; i < 4; i++) ((TextView) a.findViewById(ids[i])).setText(values[i]);
    }

    static String submit(Activity a) {
        a.findViewById(R.id.btn_reg_Submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Plays the camera: writes a JPEG where the app's capture intent asks and answers OK. */
    static void photo(Activity a) throws Exception {
        a.findViewById(R.id.btn_reg_Gallery).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(Paths.get(out.getPath()), jpeg.toByteArray());
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Plays the zxing scanner answering with a bill's barcode. */
    static void scan(Activity a, String barcode) {
        a.findViewById(R.id.btn_reg_barcode).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
    }

    /** Job 2: register from Login; the answer's user name and password come in a notification. */
    @Test
    public void register() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.txt_login_createAccount).performClick();
        RegisterUser reg = Robolectric.buildActivity(RegisterUser.class, shadowOf(login).getNextStartedActivity()).setup().get();
        photo(reg);
        scan(reg, "100101033070103");
        type(reg, "علی", "رضایی", "0012345678", "09170000001");
        reg.findViewById(R.id.btn_reg_Submit).performClick();
        NotificationManager nm = (NotificationManager) reg.getSystemService(Context.NOTIFICATION_SERVICE);
        Jobs.idleUntil(() -> shadowOf(nm).size() == 1);
        assertEquals("ثبت نام با موفقیت صورت گرفت", ShadowToast.getTextOfLatestToast());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("نام کاربری: 1001\nگذرواژه: " + server.password("1001"),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Each missing or wrong item is refused with its own toast, in the app's order. */
    @Test
    public void checks() throws Exception {
        RegisterUser reg = Robolectric.buildActivity(RegisterUser.class).setup().get();
        type(reg, "علی", "", "0012345678", "09170000001");
        assertEquals("لطفا تمامی موارد را تکمیل فرمایید", submit(reg));
        type(reg, "علی", "رضایی", "00123", "0917");
        assertEquals("لطفا از کارت ملی خود عکس بگیرید", submit(reg));
        photo(reg);
        assertEquals("لطفا بارکد خود را اسکن فرمایید", submit(reg));
        scan(reg, "100101033070103");
        assertEquals("کد ملی خود را مجددا بررسی نمایید", submit(reg));
        type(reg, "علی", "رضایی", "0012345678", "0917");
        assertEquals("شماره موبایل خود را مجددا بررسی نمایید", submit(reg));
    }
}
