/*
 * Collects a registration (first and last name, a 10-character code, an 11-character mobile
 * number, a scanned barcode and a camera photo) and posts it to Utility.Webserviceurl. The scanner
 * and the camera run as separate activities, and onActivityResult routes their results by request
 * code: the scan text goes into barcode and a 400-pixel-wide photo into bitmap. The submit handler
 * checks both fields before building the request. Post shows a non-cancelable progress dialog and
 * sends the request asynchronously. When the reply carries a username and password, it posts a
 * notification whose tap opens Login.
 */
package ir.zaldeto.abfa.abfaapp;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

public class RegisterUser extends AppCompatActivity {

    String encodedString;
    /**
     * Set only by onCaptureImageResult; it stays null until a photo decodes, and submit refuses
     * while it is null.
     */
    Bitmap bitmap;
    ImageButton btnGallery, btn_reg_barcode;
    /**
     * Filled from a gallery pick; bitmap, not this path, is what submit sends.
     */
    String imgPath;
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int Gallery_IMAGE_REQUEST_CODE = 200;
    Button btn_reg_Submit;
    EditText txt_reg_firstname, txt_reg_lastname, txt_reg_codemeli, txt_reg_phonenum;
    private Uri fileUri;
    private String userChoosenTask;
    /**
     * Scan contents, null until a scan succeeds; submit refuses null or empty.
     */
    private String barcode;
    /**
     * Created anew for each Post call and dismissed by the response handlers.
     */
    ProgressDialog progress;


    /**
     * Builds one fixed path, a folder named after the package under external storage holding
     * "image.jpg". The camera and onCaptureImageResult therefore agree on the file, and each
     * capture overwrites the last. mkdir creates only that one level, and its result is ignored.
     */
    private File getTempFile() {
        File path = new File(Environment.getExternalStorageDirectory(), getBaseContext().getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, "image.jpg");
    }

    private void cameraIntent()
    {
        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full photo to that file instead of returning
        // it in the result intent, which is why the result handler reads the file and ignores its
        // data.
        photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(getTempFile()) );
        startActivityForResult(photoCaptureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Starts the ZXing scanner on camera 0, for all formats and without a beep; its result comes
     * back to onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    private void ReadBarcode()
    {
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        scanIntegrator.setPrompt("در حال خواندن بارکد");
        scanIntegrator.setCameraId(0);
        scanIntegrator.setBeepEnabled(false);
        scanIntegrator.initiateScan();
    }

    /**
     * Resolves a media content Uri to a file path through the DATA column of the first row the
     * query returns.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri,
                proj, // Which columns to return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    /**
     * First tags the saved photo through GPSTracker.writeTo and saves the EXIF attributes. Any
     * failure there is swallowed, so an untagged photo is still used.
     */
    private void onCaptureImageResult(Intent data) {

        File photoPath=null;
        try
        {
            photoPath = getTempFile();

            GPSTracker mGPS = new GPSTracker(getBaseContext());
            ExifInterface exif = new ExifInterface(photoPath.getAbsolutePath());
            mGPS.writeTo(exif);
            exif.saveAttributes();
        }
        catch (Exception ex)
        {

        }
        // Decoded at sample size 400, then scaled to exactly 400 wide with its height kept in
        // proportion. For example, 800x600 gives 600*400/800 = 300, and 640x481 gives 300 after
        // integer division; multiplying before dividing avoids losing the fraction early.
        int maxImageSize=400;
        bitmap = Utility.decodeSampledFile(photoPath.getPath(), maxImageSize);
        // The decoder returned null, so bitmap stays null and submit will keep asking for a photo.
        if (bitmap == null) // the camera wrote no readable photo
            return;
        bitmap = Bitmap.createScaledBitmap(bitmap, maxImageSize, bitmap.getHeight() * maxImageSize / bitmap.getWidth(), true);

    }

    /**
     * Byte size of a bitmap; before API 12 getByteCount does not exist, so rows times height is
     * used.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected int sizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getRowBytes() * data.getHeight();
        } else {
            return data.getByteCount();
        }
    }

    /**
     * Reacts only to the storage permission request, and only when the first permission was
     * granted. It then resumes whichever action userChoosenTask names; denial or any other text
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Library"))
                        openGallery();
                }
                break;
        }
    }

    private void openGallery()
    {
        // Picks from external images; the result returns under Gallery_IMAGE_REQUEST_CODE (200).
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, Gallery_IMAGE_REQUEST_CODE);
    }

    /**
     * Routes by request code: the ZXing code, 100 for the camera, 200 for the gallery. A cancel is
     * ignored silently, and other non-OK results show a short toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                // A new scan replaces any earlier barcode; a cancelled scan leaves the earlier one
                // in place.
                barcode=scanningResult.getContents();


            }
        } else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                onCaptureImageResult(data);

            } else if (resultCode != RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "در انتخاب تصویر خطایی رخ داده است", Toast.LENGTH_SHORT).show();
            }

        } else if (Gallery_IMAGE_REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                // Looks up the picked image's file path through the DATA column and stores only
                // that path; bitmap is left unchanged.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();


                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imgPath = cursor.getString(columnIndex);
                cursor.close();

            } else if (resultCode != RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "در انتخاب تصویر خطایی رخ داده است", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, which keeps the user from submitting again while the request
     * is pending.
     */
    public void Post(RequestParams params)
    {
      progress=new ProgressDialog(this);
    progress.setTitle("برقراری ارتباط");
    progress.setMessage("لطفا صبور باشید");
    progress.setCancelable(false);
    progress.show();

        AsyncHttpClient client=new AsyncHttpClient();
        client.post(Utility.Webserviceurl,params,new TextHttpResponseHandler()
        {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (progress != null && progress.isShowing())
                    progress.dismiss();

                Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور لطفا مجدد امتحان کنید", Toast.LENGTH_LONG).show();
            }

            // Both failure overloads dismiss the dialog first and then show a long toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {

                if (progress != null && progress.isShowing())
                    progress.dismiss();
                try {
                    Toast.makeText(getBaseContext(), "مشکل در اتصال", Toast.LENGTH_LONG).show();
                }
                catch (Exception ex)
                {

                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progress.dismiss();
                JSONObject result=null;
                String username="",password="";
                try {

                    if (progress != null && progress.isShowing())
                        progress.dismiss();

                      // A body that is not a JSON object lands in the catch, which shows the
                      // parser's message and stops here.
                      result = new JSONObject(responseString);
                 username="";
                 password="";

                }  catch (Exception ex)
                {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // getString also turns a JSON boolean into "true". A missing key is swallowed
                    // by the empty catch, which can leave username or password empty and so skip
                    // the notification.
                    if (result.getString("success").trim().equals("true")) {
                        username= result.getString("username").trim();
                        password= result.getString("password").trim();
                        Toast.makeText(getBaseContext(), "ثبت نام با موفقیت صورت گرفت", Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(getBaseContext(), "در سیستم خطایی رخ داده است", Toast.LENGTH_LONG).show();
                }
                catch (Exception ex)
                {

                }
                try {
                    // A notification is posted only when both values are non-empty.
                    if (!username.equals("") && !password.equals(""))
                    {

                        Intent finIntent = new Intent(getBaseContext(), Login.class);

                        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
                        // Login across registrations.
                        PendingIntent pendInt = PendingIntent.getActivity(getBaseContext(), 1, finIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // VISIBILITY_PRIVATE hides the username and password text on a secure lock
                        // screen.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext()).setSmallIcon(R.drawable.ic_abfa)
                                .setContentTitle("اطلاعات کاربری:")
                                .setContentText("نام کاربری: " + username + "\nگذرواژه: " + password)
                                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                                .setContentIntent(pendInt);

                        NotificationManager mNotificationManager = (NotificationManager) getBaseContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                        // The fixed id 10 makes a later registration replace the earlier
                        // notification rather than add a second one.
                        mNotificationManager.notify(10, mBuilder.build());
                    }
                }
                catch (Exception ex)
                {

                }

            }
        });


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);

        btnGallery = (ImageButton) findViewById(R.id.btn_reg_Gallery);
        btn_reg_barcode=(ImageButton)findViewById(R.id.btn_reg_barcode);
        btn_reg_Submit=(Button) findViewById(R.id.btn_reg_Submit);
        txt_reg_firstname=(EditText)findViewById(R.id.txt_reg_firstname);
        txt_reg_lastname=(EditText)findViewById(R.id.txt_reg_lastname);
        txt_reg_codemeli=(EditText)findViewById(R.id.txt_reg_codemeli);
        txt_reg_phonenum=(EditText)findViewById(R.id.txt_reg_phonenum);

        btn_reg_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ReadBarcode();
            }
        });


        // Despite the view's id, this button starts camera capture.
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraIntent();
            }
        });

        btn_reg_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed copies are used both for the checks and as the sent values; the first
                // and last names are checked trimmed but sent as the raw EditText content.
                String MelliCode=txt_reg_codemeli.getText().toString().trim();
                String Mobile=txt_reg_phonenum.getText().toString().trim();

                // The checks run in order (empty fields, photo, barcode, code length, mobile
                // length) and only the first failure shows a toast. For example, a code "12345"
                // passes the empty check and stops at the length-10 check. Lengths count
                // characters, not digits.
                if(txt_reg_firstname.getText().toString().trim().equals("")||
                        txt_reg_lastname.getText().toString().trim().equals("")||
                        MelliCode.equals("")||
                        Mobile.equals(""))
                {
                    Toast.makeText(getBaseContext(), "لطفا تمامی موارد را تکمیل فرمایید", Toast.LENGTH_LONG).show();
                }
                else if (bitmap==null)
                {
                    Toast.makeText(getBaseContext(), "لطفا از کارت ملی خود عکس بگیرید", Toast.LENGTH_LONG).show();
                }
                else if (barcode==null||barcode.equals(""))
                {
                    Toast.makeText(getBaseContext(), "لطفا بارکد خود را اسکن فرمایید", Toast.LENGTH_LONG).show();
                }
                else if(MelliCode.length()!=10)
                {
                    Toast.makeText(getBaseContext(), "کد ملی خود را مجددا بررسی نمایید", Toast.LENGTH_LONG).show();
                }
                else if(Mobile.length()!=11)
                {
                    Toast.makeText(getBaseContext(), "شماره موبایل خود را مجددا بررسی نمایید", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // "function" "1" selects the registration call on the service. The photo is
                    // sent as the Base64 text that Utility builds from the scaled bitmap.
                    RequestParams params =new RequestParams();
                    params.put("function","1");
                    params.put("deviceid",Utility.GenerateUUID(getBaseContext()));
                    params.put("firstname",txt_reg_firstname.getText());
                    params.put("lastname",txt_reg_lastname.getText());
                    params.put("mobile",Mobile);
                    params.put("melicode",MelliCode);
                    params.put("barcode",barcode);
                    params.put("image", Utility.getEncoded64ImageStringFromBitmap(bitmap));
                    Post(params);
                }
            }
        });
    }
}
