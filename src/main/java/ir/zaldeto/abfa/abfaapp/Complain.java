/*
 * Collects a complaint for the pradif passed in and posts it with a photo to the web service. type
 * holds "0" until a kind is chosen, and "1", "2" or "3" for the three radio buttons. Type "2" is
 * the scanning kind, whose image and reading come from a round trip through Anyline; the other
 * kinds take a picture with the camera app into a temp file. On submit the code checks that a type
 * and an image exist, then builds the request and calls Post, which on success opens TrackingCode
 * with the server's reply.
 */
package ir.zaldeto.abfa.abfaapp;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Complain extends AppCompatActivity {
    String pradif;
    /**
     * Meter reading returned by Anyline. It is "" unless the DidAnylineCallMe extra is present.
     */
    String waterMeter;
    /**
     * Base64 image returned by Anyline. It is blanked when this screen was not opened from the
     * scanner.
     */
    String waterMeterImage;
    RadioButton rdb_complain_typeBust;
    RadioButton rdb_complain_typeScanning;
    RadioButton rdb_complain_typeMeter;
    EditText txt_complain_description;
    ImageButton btnGallery;
    Button btnSubmit;
    RadioGroup RGroup_complain;
    /**
     * The complaint kind sent to the server. Submit compares it against the literal codes assigned
     * in onCreate and the radio listener.
     */
    String type;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void RTL() {
        // force right-to-left layout
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Matches the camera result in onActivityResult against the request started by cameraIntent.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Holds the photo for types "1" and "3". For type "2" it is filled at submit time from
     * waterMeterImage, and any type change clears it.
     */
    Bitmap bitmap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only the camera request is handled. A cancelled capture leaves bitmap as it was.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE
        ) {
            if(resultCode == RESULT_OK){
                onCaptureImageResult(data);
            }
            else if(resultCode == RESULT_CANCELED){
                // user cancelled Image capture
            }
            else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "در انتخاب تصویر خطایی رخ داده است", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
    /**
     * Returns the same path on every call: complain.jpg in a package-named folder under external
     * storage. cameraIntent and onCaptureImageResult therefore share one file, and each new photo
     * overwrites the last.
     */
    private File getTempFile() {
        final File path = new File(Environment.getExternalStorageDirectory(), getBaseContext().getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, "complain.jpg");
    }
    private void cameraIntent(){

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo to the temp file, and onCaptureImageResult
        // reads it from there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }
    //image info
    private void onCaptureImageResult(Intent data) {
        try {
            File photoPath = getTempFile();
            GPSTracker gpsTracker = new GPSTracker(getBaseContext());
            // The location from GPSTracker is written into the photo's EXIF tags and saved before
            // the image is decoded.
            ExifInterface exif = new ExifInterface(photoPath
                    .getAbsolutePath());
            gpsTracker.writeTo(exif);
            exif.saveAttributes();

            bitmap = Utility.decodeSampledFile(photoPath.getPath(), 400);

            // Scales to a width of 400 with the height kept in proportion, using integer division.
            // For example, an 800x600 decode becomes 400x300.
            bitmap = Bitmap.createScaledBitmap(bitmap, 400,
                    (bitmap.getHeight()*400)/bitmap.getWidth(), true);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "در انتخاب تصویر خطایی رخ داده است", Toast.LENGTH_SHORT).show();

        }
    }


    ProgressDialog progress;
    /**
     * Compresses the bitmap as PNG (the quality argument does not affect a lossless format) and
     * returns Base64 text with CRLF line breaks.
     */
    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteFormat = stream.toByteArray();
        return Base64.encodeToString(byteFormat,Base64.CRLF);
    }

    /**
     * Shows a non-cancelable progress dialog and posts params asynchronously. On failure it
     * dismisses the dialog and toasts; on success it moves on to TrackingCode.
     */
    public void Post(RequestParams params){
        progress = new ProgressDialog(Complain.this);
        progress.setMessage("لطفا صبور باشید");
        progress.setCancelable(false);
        progress.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post( Utility.Webserviceurl , params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progress.dismiss();
                Toast.makeText(getBaseContext(), responseString, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] response, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    Toast.makeText(getBaseContext(), "مشکل در اتصال",
                            Toast.LENGTH_LONG).show();
                }catch (Exception ex){}
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progress.dismiss();
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    Log.d("result:",responseString);
                    Intent myIntent = new Intent(Complain.this, TrackingCode.class);
                    // The response body is passed unchanged as the tracking code, and finish
                    // closes the form.
                    myIntent.putExtra("trackingCode", responseString);
                    startActivity(myIntent);
                    finish();
                }
                catch(Exception ex){
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }



        });




    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RTL();
        setContentView(R.layout.activity_complain);
        btnGallery = (ImageButton) findViewById(R.id.btn_complain_Gallery);
        btnSubmit = (Button) findViewById(R.id.btn_complain_submit);
        txt_complain_description = (EditText) findViewById(R.id.txt_complain_description);
        rdb_complain_typeBust = (RadioButton) findViewById(R.id.rdb_complain_typeBust);
        rdb_complain_typeScanning = (RadioButton) findViewById(R.id.rdb_complain_typeScanning);
        rdb_complain_typeMeter = (RadioButton) findViewById(R.id.rdb_complain_typeMeter);
        RGroup_complain = (RadioGroup) findViewById(R.id.RGroup_complain);
        // "0" means no kind has been chosen, and submit refuses to send in that state.
        type = "0";
        Bundle b = getIntent().getExtras();
        String DidAnylineCallMe = null;
        waterMeter="";
        waterMeterImage="";
        try{
            pradif = b.getString("pradif");
            DidAnylineCallMe = b.getString("DidAnylineCallMe");
            waterMeterImage = b.getString("waterMeterImage");
            waterMeter = b.getString("waterMeter");
        }
        catch(Exception ex){}

        // Only a return from Anyline presets the scanning type and keeps its image and reading.
        // Otherwise both are blanked, so only a scan from this round trip can be sent.
        if (DidAnylineCallMe != null ){
            rdb_complain_typeScanning.setChecked(true);
            type = "2";
        }
        else{
            waterMeterImage = "";
            waterMeter = "";
        }

        RGroup_complain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing the photo on every type change means a picture taken under one kind
                // must be retaken after switching.
                bitmap = null;
                if (checkedId == R.id.rdb_complain_typeBust) {
                    type = "1";

                }
                else if(checkedId == R.id.rdb_complain_typeScanning) {
                    type = "2";
                }
                else if(checkedId == R.id.rdb_complain_typeMeter) {
                    type = "3";
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == "0") {
                    Toast.makeText(getBaseContext(), "لطفا نوع اعتراض را انتخاب فرمایید",
                            Toast.LENGTH_LONG).show();
                }
                else if ((type != "2" && bitmap == null) || (type == "2" && waterMeterImage == "")){
                    Toast.makeText(getBaseContext(), "شما هنوز عکسی نگرفته اید",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    RequestParams params = new RequestParams();
                    // Request with function code 8, carrying the login values from Utility, the
                    // pradif, the type and the free-text description.
                    params.put("function", "8");
                    params.put("deviceid", Utility.login_deviceid);
                    params.put("user", Utility.login_username);
                    params.put("pass", Utility.login_password);
                    params.put("pradif", pradif);
                    params.put("type", type);
                    params.put("description", txt_complain_description.getText().toString());
                    if (type == "2"){
                        // Anyline's Base64 image is decoded into a bitmap here, then re-encoded as
                        // PNG below exactly like a camera photo.
                        byte[] decodedString = Base64.decode(waterMeterImage, Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        params.put("cntr", waterMeter);
                    }
                    params.put("image", getEncoded64ImageStringFromBitmap(bitmap));
                    Post(params);
                }
            }
        });
        btnGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In scanning mode this button opens Anyline with the pradif and closes this
                // screen. Anyline opens a fresh Complain with the result, because a non-null
                // pradif alone selects that path there.
                if (type == "2"){
                    // open Anyline for scanning
                    Intent myIntent = new Intent(Complain.this, Anyline.class);
                    myIntent.putExtra("pradif", pradif);
                    myIntent.putExtra("whichFunction", "complainBill");
                    startActivity(myIntent);
                    finish();
                }
                else {
                    // The other kinds take a new photo with the camera app into the temp file.
                    cameraIntent();
                }
            }
        });
    }
}
