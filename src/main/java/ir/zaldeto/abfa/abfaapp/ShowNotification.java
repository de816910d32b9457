package ir.zaldeto.abfa.abfaapp;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.Base64;

/**
 * Shows a notification message with an image. The message comes as the extra "MessageBody" in
 * the form hasimage-----text-----image, the image being a Base64 encoded picture.
 */
public class ShowNotification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_notification);

        String[] split = getIntent().getStringExtra("MessageBody").split("-----");
        ((TextView) findViewById(R.id.lbl_shownotification_text)).setText(split[1]);
        byte[] image = Base64.decode(split[2], Base64.DEFAULT);
        ((ImageView) findViewById(R.id.img_shownotification_image)).setImageBitmap(
                BitmapFactory.decodeByteArray(image, 0, image.length));
    }
}
