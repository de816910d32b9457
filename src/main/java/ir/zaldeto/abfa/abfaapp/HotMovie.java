/*
 * Streams a single fixed remote video clip in a VideoView, starting playback as soon as the
 * activity is created.
 */
package ir.zaldeto.abfa.abfaapp;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

public class HotMovie extends AppCompatActivity {
    public String video_url;
    private MediaController mediaController;
    private static ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotmovie);
        // Sets a translucent pixel format on the window that hosts the video surface.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        video_url = "http://203.0.113.10/Documents/apps/Clips/v1.mov";
        try {
            VideoView videoview = (VideoView) findViewById(R.id.videoView);
            Uri uri = Uri.parse(video_url);
            videoview.setVideoURI(uri);
            videoview.start();
        } catch (Exception e) {
            // If setup fails, the dialog is dismissed when one exists, and the error goes to
            // standard output only.
            if (progressDialog != null)
                progressDialog.dismiss();
            System.out.println("Video Play Error :" + e.getMessage());
        }
    }

}
