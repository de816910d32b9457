/*
 * Turns a camera reading of a water meter into either a complaint attachment or a bill request.
 * onCreate reads the intent extras, configures the EnergyScanView, and registers a result listener
 * that picks the flow. onResume starts scanning, and onPause cancels it and releases the camera.
 * Post sends a confirmed reading to Utility.Webserviceurl and moves to PrepareBill on success. The
 * cancel, negative-button and request-failure paths all call startScanning again, so the user can
 * retry without leaving the screen.
 */
package ir.zaldeto.abfa.abfaapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import at.bravalia.anyline.camera.CameraController;
import at.bravalia.anyline.camera.CameraOpenListener;
import at.bravalia.anyline.models.AnylineImage;
import at.bravalia.anyline.modules.energy.EnergyResultListener;
import at.bravalia.anyline.modules.energy.EnergyScanView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Meter scanner screen. It reads a water meter with the Anyline energy module. If a pradif extra
 * is present, the reading goes back to Complain. If whichFunction is "preparingBill", the reading
 * is confirmed in a dialog and then posted to the web service.
 */
public class Anyline extends AppCompatActivity implements CameraOpenListener {
    /**
     * Set from the extra of the same name and null when that extra is absent. Whether it is
     * non-null is what selects the complaint hand-off in onResult.
     */
    String pradif;
    /**
     * Shared between Post and its response callbacks, which dismiss it. Each call to Post replaces
     * it with a new dialog.
     */
    ProgressDialog progress;

    /**
     * Blocks the screen with a non-cancelable progress dialog, then posts params asynchronously.
     * The callbacks run later and either restart scanning (both failure overloads) or continue to
     * PrepareBill with the server's text (success).
     */
    public void Post(RequestParams params){
        progress = new ProgressDialog(this);
        progress.setMessage("لطفا صبور باشید");
        progress.setCancelable(false);
        progress.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post( Utility.Webserviceurl  , params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // Scanning restarts in both failure branches so the user can retry.
                energyScanView.startScanning();
                Toast.makeText(getBaseContext(), responseString,
                        Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] response, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                energyScanView.startScanning();
                try {
                    Toast.makeText(getBaseContext(), "مشکل در اتصال",
                            Toast.LENGTH_LONG).show();
                }catch (Exception ex){}
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                progress.dismiss();
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    // The raw response text goes to PrepareBill under "responseString". finish
                    // removes the scanner, so Back does not return to it.
                    Intent myIntent = new Intent(getBaseContext(),PrepareBill.class);
                    myIntent.putExtra("responseString", responseString);
                    startActivity(myIntent);
                    finish();
                }
                catch(Exception ex){
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }



        });




    }
    /**
     * Chooses the flow for a scan when no pradif was passed. Only the value "preparingBill" leads
     * to the confirmation dialog.
     */
    String whichFunction="";
    protected EnergyScanView energyScanView;
    protected RadioGroup radioGroup;
    private RadioButton rdb_anyline_isWhite;
    private RadioButton rdb_anyline_isBlack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_anyline);
        // Keeps the display on while the camera is held over a meter.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



        energyScanView = (EnergyScanView) findViewById(R.id.energy_scan_view);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_anyline);
        rdb_anyline_isWhite = (RadioButton) findViewById(R.id.rdb_anyline_isWhite);
        rdb_anyline_isBlack = (RadioButton) findViewById(R.id.rdb_anyline_isBlack);


        // make sure the energyScanView notifies you about camera events
        energyScanView.setCameraOpenListener(this);

        // turn off reporting
        energyScanView.setReportingEnabled(false);

        // set the initial scan mode
        energyScanView.setScanMode(EnergyScanView.ScanMode.WATER_METER_WHITE);

        // With no extras at all, b is null and the exception is swallowed. whichFunction then stays
        // "" and pradif stays null.
        Bundle b= getIntent().getExtras();
        whichFunction = "";
        try{
            // The "" default keeps whichFunction non-null even when extras exist but lack this
            // key, so the equals call in onResult cannot throw on it.
            whichFunction = b.getString("whichFunction", "");
            pradif = b.getString("pradif");
        }
        catch(Exception ex){}


        // initialize Anyline
        energyScanView.initAnyline(getString(R.string.anyline_license_key), new EnergyResultListener() {
            @Override
            public void onResult(EnergyScanView.ScanMode scanMode, final String result, final AnylineImage resultImage, final AnylineImage fullImage) {
                // pradif is checked before whichFunction, so any caller passing pradif gets the
                // complaint flow whatever whichFunction says.
                if (pradif != null){
                    Intent myIntent = new Intent(Anyline.this,Complain.class);
                    myIntent.putExtra("pradif", pradif);
                    myIntent.putExtra("DidAnylineCallMe", "true");
                    // The cropped result image travels as a Base64 string. Complain later decodes
                    // it back into a bitmap for upload.
                    myIntent.putExtra("waterMeterImage", Utility.getEncoded64ImageStringFromBitmap(resultImage.getBitmap()));
                    myIntent.putExtra("waterMeter", result);
                    startActivity(myIntent);
                    // Complain finished itself before opening this screen, so after this finish
                    // the new Complain is the only screen left in the flow.
                    finish();
                }
                else if (whichFunction.equals("preparingBill")){
                    // The dialog shows the reading with each digit boxed by getFormattedResult.
                    // Confirming posts it; cancelling or pressing the negative button only resumes
                    // scanning.
                    new ResultDialogBuilder(Anyline.this)
                            .setResultImage(resultImage)
                            .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24)
                            .setTextGravity(Gravity.CENTER)
                            .setText(getFormattedResult(result))
                            .setPositiveButton("تایید و ارسال", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RequestParams params=new RequestParams();

                                    // Request with function code 9. It carries the login values
                                    // stored in Utility, the reading as cntr, and the result image
                                    // as Base64.
                                    params.put("function", "9");
                                    params.put("deviceid", Utility.login_deviceid);
                                    params.put("user", Utility.login_username);
                                    params.put("pass", Utility.login_password);
                                    params.put("cntr", result);
                                    params.put("image", Utility.getEncoded64ImageStringFromBitmap(resultImage.getBitmap()));
                                    Post(params);
                                }
                            })
                            .setTitle(getResultTitle())
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    energyScanView.startScanning();
                                }
                            })
                            .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    energyScanView.startScanning();
                                }
                            }).show();
                }

            }
        });

        // Switching between the white and black meter buttons sets the matching scan mode and
        // restarts scanning under it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // on changing the scan mode, restart the scanning

                if (checkedId == R.id.rdb_anyline_isWhite) {
                    energyScanView.setScanMode(EnergyScanView.ScanMode.WATER_METER_WHITE);
                    energyScanView.startScanning();
                }
                else if (checkedId == R.id.rdb_anyline_isBlack) {
                    energyScanView.setScanMode(EnergyScanView.ScanMode.WATER_METER_BLACK);
                    energyScanView.startScanning();
                }
            }
        });
    }

    /**
     * The new button uses val as its view id. The change listener above reacts to it only if val
     * equals one of the two layout ids.
     */
    protected void addRadioButton(int val, int textId, boolean checked) {
        RadioButton radioButton = new RadioButton(this);
        radioButton.setId(val);
        radioButton.setText(textId);
        radioButton.setChecked(checked);
        radioGroup.addView(radioButton);
    }

    /**
     * Passed to the result dialog as its title. It returns null here and is protected so a
     * subclass can supply one.
     */
    protected String getResultTitle() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start the scanning if the activity resumes
        energyScanView.startScanning();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel and release the scanning if the activity pauses
        energyScanView.cancelScanning();
        energyScanView.releaseCameraInBackground();
    }

    @Override
    public void onCameraOpened(CameraController cameraController, int width, int height) {
        // no implementation
    }

    @Override
    public void onCameraError(Exception e) {
        // A camera error is not handled here; it is rethrown as an unchecked RuntimeException.
        throw new RuntimeException(e);
    }

    /**
     * Each character becomes a four-character cell: a space, the character and a space, drawn
     * white on black, then one plain space. For "12" the text is " 1 ", " ", " 2 ", " ", with
     * spans on 0–3 and 4–7 and a total length of 8. An empty result gives empty text.
     */
    private Spanned getFormattedResult(String result) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int l = result.length();
        for (int i=0; i<l;i++) {
            char c = result.charAt(i);
            sb.append(" ").append(c).append(" ");
            // i*4 is where this character's cell starts, because every earlier character added
            // exactly four characters to the builder.
            sb.setSpan(new BackgroundColorSpan(Color.BLACK), i*4, i*4 + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(Color.WHITE), i*4, i*4 + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(" ");
        }
        return sb;
    }

    /**
     * Holds the last toast shown by showToast so the next call can cancel it.
     */
    private Toast toast;

    /**
     * Cancels any previous toast first, so rapid calls show only the newest message, centred on
     * screen.
     */
    protected void showToast(String s) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
