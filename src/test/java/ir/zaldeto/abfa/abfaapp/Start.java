package ir.zaldeto.abfa.abfaapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ir.zaldeto.abfa.abfaapp.stubs.AbfaServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the host. It starts the stand-in web service, points the app at it,
 * builds the launcher activity (Login) and leaves a picture of its screen in target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AbfaServer server = WebService.startServer();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View screen = login.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login screen drawn to target/login.png; web service at " + Utility.Webserviceurl);
        server.stop();
    }
}
