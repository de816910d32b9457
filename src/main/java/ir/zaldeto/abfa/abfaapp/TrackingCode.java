/*
 * Shows the tracking code from the launching intent's "trackingCode" extra on a screen laid out
 * right to left.
 */
package ir.zaldeto.abfa.abfaapp;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class TrackingCode extends AppCompatActivity {


    /**
     * Forces right-to-left layout on the window's root view; setLayoutDirection needs API 17,
     * which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void RTL()
    {
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RTL();
        setContentView(R.layout.activity_tracking_code);

        TextView txt_trackingCode = (TextView) findViewById(R.id.txt_trackingCode);

        Bundle extras = getIntent().getExtras();

        // If the intent carries no extras, extras is null, the exception is swallowed, and the
        // text view keeps its layout default.
        try {

            txt_trackingCode.setText(extras.getString("trackingCode"));

        } catch (Exception ex) {

        }
    }
}
