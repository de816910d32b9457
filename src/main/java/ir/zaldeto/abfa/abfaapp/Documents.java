/*
 * Collects photos of the documents an application needs and sends them with the applicant's
 * details in one request. onCreate reads the form fields and a JSON array of documents from the
 * intent extras and builds one button per document. A tap stores the document id in currentId and
 * opens the camera, which writes to a file named from that id. onActivityResult then geotags the
 * file, shrinks it and keeps it in lstDocuments. Submit checks the starred documents, posts every
 * field plus each photo as base64, and moves to TrackingCode on success or MainMenu on failure.
 */
package ir.zaldeto.abfa.abfaapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Documents extends AppCompatActivity {
    /**
     * One entry per document that has a photo. Entries are added or replaced in
     * onCaptureImageResult and read at submit time.
     */
    public List<doc> lstDocuments = new ArrayList<doc>();
    /**
     * Holds the text and id of each button built in onCreate, so submit can find the starred
     * documents without walking the views.
     */
    public List<btnAbstract> lstBtn = new ArrayList<btnAbstract>();
    String name;
    String famil;
    String melicod;
    String idno;
    String sodor;
    String father;
    String Email;
    String address;
    String tel;
    String mobil;
    String pelak;
    String namj;
    String famj;
    String mlij;
    String idnj;
    String ghotg;
    String ghotrj;
    String karbg;
    String karbj;
    String type;
    String frmcd;
    String priority;
    /**
     * Set by a document button tap and read later by getTempFile and onCaptureImageResult. It is
     * the only link between a camera request and its result.
     */
    String currentId;
    Button btnTemp;
    ProgressDialog progress;

    /**
     * Shows a progress dialog that cannot be cancelled, so the user cannot resubmit while a post
     * is running. Each callback dismisses the dialog before doing anything else.
     */
    public void Post(RequestParams params) {
        progress = new ProgressDialog(this);
        progress.setMessage("لطفا صبور باشید");
        progress.setCancelable(false);
        progress.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Utility.Webserviceurl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (progress != null && progress.isShowing())
                    progress.dismiss();
                // After the toast, the user returns to MainMenu and this activity is finished,
                // which drops the captured photos.
                Toast.makeText(getBaseContext(), "برنامه با خطا مواجه شده است، دوباره امتحان کنید", Toast.LENGTH_LONG).show();
                Intent myIntent = new Intent(Documents.this, MainMenu.class);
                startActivity(myIntent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                // This overload only dismisses the dialog and shows a toast, and the activity
                // stays open.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    Toast.makeText(getBaseContext(), "مشکل در اتصال", Toast.LENGTH_LONG).show();

                } catch (Exception ex) {

                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Intent myIntent = new Intent(Documents.this, TrackingCode.class);
                // The trimmed response body is passed on unchanged as the tracking code; its
                // content is not checked here.
                myIntent.putExtra("trackingCode", responseString.trim());
                startActivity(myIntent);
                finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);

        // If there are no extras, bundle is null and the first getString throws inside the try
        // below, which leads to MainMenu.
        final Bundle bundle = getIntent().getExtras();
        LinearLayout linear_documents_list = (LinearLayout) findViewById(R.id.linear_documents_list);
        try {


            name = bundle.getString("name");
            famil = bundle.getString("famil");
            melicod = bundle.getString("melicod");
            idno = bundle.getString("idno");
            sodor = bundle.getString("sodor");
            father = bundle.getString("father");
            Email = bundle.getString("Email");
            address = bundle.getString("address");
            tel = bundle.getString("tel");
            mobil = bundle.getString("mobil");
            pelak = bundle.getString("pelak");
            namj = bundle.getString("namj");
            famj = bundle.getString("famj");
            mlij = bundle.getString("mlij");
            idnj = bundle.getString("idnj");
            ghotg = bundle.getString("ghotg");
            ghotrj = bundle.getString("ghotrj");
            karbg = bundle.getString("karbg");
            karbj = bundle.getString("karbj");

            type = bundle.getString("type");
            frmcd = bundle.getString("frmcd");
            priority = bundle.getString("priority");
            String docString = bundle.getString("DocumentString");
            // DocumentString must be a JSON array of objects that each have "ID" and "Text". A
            // missing key throws JSONException and ends the loop, though buttons already added
            // stay on screen.
            JSONArray arrayDocuments = new JSONArray(docString);
            for (int i = 0; i < arrayDocuments.length(); i++) {
                JSONObject jObj = arrayDocuments.getJSONObject(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Button btn = new Button(this);
                // View ids are the 0-based loop index. The document id travels in the tag instead.
                btn.setId(i);
                String id = jObj.getString("ID");
                String text = jObj.getString("Text");
                // Read back in onClick to set currentId. The captured photo is tied to whichever
                // button was tapped last.
                btn.setTag(id);
                btn.setText(text);
                lstBtn.add(new btnAbstract(text, id));
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        currentId = v.getTag().toString();
                        // cameraIntent builds the output file name from currentId, so it must be
                        // called after currentId is set.
                        cameraIntent();

                    }
                });


                linear_documents_list.addView(btn, params);
            }
        } catch (Exception ex) {
            // Any failure while reading the extras or building buttons opens MainMenu.
            Intent myIntent = new Intent(this, MainMenu.class);
            startActivity(myIntent);

        }

        Button btn_documents_Submit = (Button) findViewById(R.id.btn_documents_Submit);
        btn_documents_Submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // documents marked with '*' must have a photo
                for (btnAbstract btn : lstBtn) {
                    if(btn.Text.indexOf('*')==-1)
                        continue;
                    boolean isExisted = false;
                    for (doc d : lstDocuments) {
                        if (d.Id == btn.Id) {
                            isExisted = true;
                            break;
                        }
                    }
                    if (!isExisted) {
                        Toast.makeText(getBaseContext(), "عکس "+btn.Text+" وارد نشده است", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // The request carries the stored login credentials from Utility, function code
                // "32" and the form fields. Several keys are sent as empty strings.
                RequestParams params = new RequestParams();
                params.put("deviceid", Utility.login_deviceid);
                params.put("user",Utility.login_username);
                params.put("pass",Utility.login_password);

                params.put("function", "32");
                params.put("frmcd", frmcd);
                params.put("Type", type);
                params.put("name", name);
                params.put("famil", famil);
                params.put("melicod", melicod);
                params.put("idno", idno);
                params.put("sodor", sodor);
                params.put("father", father);
                params.put("Email", Email);
                params.put("address", address);
                params.put("tel", tel);
                params.put("pobox", "");
                params.put("mobil", mobil);
                params.put("pelak", pelak);
                params.put("priority", priority);
                params.put("sanad", "");
                params.put("namj", namj);
                params.put("famj", famj);
                params.put("mlij", mlij);
                params.put("idnj", idnj);
                params.put("ghotg", ghotg);
                params.put("ghotrj", ghotrj);
                params.put("karbg", karbg);
                params.put("karbj", karbj);
                params.put("vahg", "");
                params.put("vahj", "");
                params.put("khrg", "");
                params.put("khrj", "");
                params.put("gzg", "");
                params.put("gzj", "");
                for (doc dc : lstDocuments) {
                    // Each photo goes under its own key built from the document id; for example,
                    // id "7" becomes "image7".
                    params.put("image" + dc.Id, Utility.getEncoded64ImageStringFromBitmap(dc.bitmap));
                }
                Post(params);

            }
        });

    }

    /**
     * The camera wrote the photo to the EXTRA_OUTPUT file, so `data` is not read. The file is
     * found again through currentId, which must not change between capture and result.
     */
    private void onCaptureImageResult(Intent data) {
        File photoPath = null;
        try {
            photoPath = getTempFile();
            // Writes the tracker's location into the saved file's EXIF data. Any failure here is
            // swallowed, so the photo is still used, just without a location.
            GPSTracker gpsTracker = new GPSTracker(getBaseContext());
            ExifInterface exif = new ExifInterface(photoPath.getAbsolutePath());
            gpsTracker.writeTo(exif);
            exif.saveAttributes();
        }
        catch (Exception e)
        {

        }

        // The file is decoded with the sample size helper and then scaled to exactly 400 px wide,
        // keeping the aspect ratio with integer division. For example, a decoded 1000x750 bitmap
        // becomes 400 by 750*400/1000 = 300.
        int scale = 400;
        Bitmap bitmap = Utility.decodeSampledFile(photoPath.getPath(), scale);
        if (bitmap == null) // the camera wrote no readable photo
            return;
        bitmap = Bitmap.createScaledBitmap(bitmap, scale, bitmap.getHeight() * scale / bitmap.getWidth(), true);
        boolean isExisted = false;
        for (doc dc : lstDocuments) {
            if (dc.Id == currentId) {
                isExisted = true;
                dc.bitmap = bitmap;
                break;
            }
        }
        if(!isExisted)
        {
            lstDocuments.add(new doc(bitmap, currentId));
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled. A cancelled capture is silent, and any other non-OK
        // result shows a toast.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {

            if (resultCode == RESULT_OK)
                onCaptureImageResult(data);
            else if (resultCode != RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        "در انتخاب تصویر خطایی رخ داده است", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    /**
     * File on external storage where the photo of the current document is saved.
     */
    private File getTempFile() {
        // Uses a folder named after the package under the external storage root. mkdir creates
        // only that one level, and its result is ignored.
        File path = new File(Environment.getExternalStorageDirectory(), getBaseContext().getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }
        // One file per document id; for example, id "5" gives document5.jpg. Retaking a photo for
        // the same document overwrites the same file.
        return new File(path, "document" + currentId + ".jpg");
    }

    /**
     * Pairs a scaled photo with the document id it was taken for.
     */
    class doc {
        Bitmap bitmap;
        String Id;
        public doc(Bitmap bitmap,String Id)
        {
            this.bitmap=bitmap;
            this.Id=Id;
        }
    }
    /**
     * Button text and document id as read from DocumentString. A '*' in the text marks the
     * document as required at submit.
     */
    class btnAbstract {
        String Text;
        String Id;
        public btnAbstract(String Text,String Id)
        {
            this.Text=Text;
            this.Id=Id;
        }
    }
    /**
     * Matched in onActivityResult to recognise the camera's result.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to this file, which
        // onCaptureImageResult reads back by rebuilding the same path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

    }

}
