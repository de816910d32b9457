package ir.zaldeto.abfa.abfaapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import ir.zaldeto.abfa.abfaapp.stubs.AbfaServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/** What the tests share: the stand-in web service, waiting for loopj's answers, and the camera. */
public final class WebService {

    private WebService() {
    }

    /** Starts the stand-in web service on a free port and points the app at it. */
    public static AbfaServer startServer() throws IOException {
        AbfaServer server = new AbfaServer(0, Paths.get("stubs/server/seed.json"));
        server.start();
        Utility.Webserviceurl = "http://127.0.0.1:" + server.getPort() + "/abfaapp.aspx";
        Utility.PaymentUrl = "http://127.0.0.1:" + server.getPort() + "/online/ponline.aspx";
        return server;
    }

    /** Points the app at a web service that answers every request with body. */
    public static HttpServer answering(String body) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        http.start();
        Utility.Webserviceurl = "http://127.0.0.1:" + http.getAddress().getPort() + "/abfaapp.aspx";
        return http;
    }

    /** Leaves the user signed in (or not) as Login leaves it. */
    public static void logIn(String user, String pass, boolean in) {
        Utility.login_username = user;
        Utility.login_password = pass;
        Utility.login_deviceid = "dev1";
        Utility.login_islogin = in;
    }

    /** Idles the main looper, where loopj hands its answers, until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting for the web service's answer");
    }

    /** Plays the camera that activity a started: writes a JPEG where its capture intent asks and answers OK. */
    public static File photo(Activity a, Intent capture) throws IOException {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", out);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        return out;
    }
}
