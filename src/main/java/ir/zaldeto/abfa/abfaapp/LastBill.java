/*
 * Shows the logged-in user's latest bill. onCreate sends the user to Login if they are not logged
 * in; otherwise it binds the views, wires the complaint button and posts function "4" with the
 * stored credentials. The response is JSON whose "success" value picks the outcome. "true" fills
 * the fields from the first "Ghabz" entry, stores pradif and the payment url, and arms the pay
 * button. "nobill" shows the no-bill message, and anything else shows an error. The fields pradif
 * and url are shared between the response handler and the two button listeners.
 */
package ir.zaldeto.abfa.abfaapp;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LastBill extends AppCompatActivity {
    TextView txt_bill_ghar;
    TextView txt_bill_man;
    TextView txt_bill_mohlat;
    TextView txt_bill_xshen;
    TextView txt_bill_ghabzshen;
    TextView txt_bill_pardshen;
    TextView txt_bill_sodor;
    TextView txt_bill_azdate;
    TextView txt_bill_tadate;
    TextView txt_bill_azcn;
    TextView txt_bill_tacn;
    TextView txt_bill_masraf;
    TextView txt_bill_dor;
    TextView txt_bill_abmas;
    TextView txt_bill_famas;
    TextView txt_bill_z1;
    TextView txt_bill_ababon;
    TextView txt_bill_afabon;
    TextView txt_bill_jamdov;
    TextView txt_bill_bed;
    TextView txt_bill_ksad;
    TextView txt_bill_sjam;
    TextView txt_bill_nobill;
    LinearLayout tbl_bill_information;
    Button btn_bill_pay ;
    Button btn_bill_complain;
    /**
     * Payment link taken from the top-level "xurl" of a successful response. It is read only by
     * the pay button listener.
     */
    String url;
    /**
     * Filled from the bill's "pradif" value and passed to Complain. It stays null until a bill has
     * loaded, so tapping complaint before that passes null.
     */
    String pradif;
    ProgressDialog progress;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void RTL() {
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public void Post(RequestParams params) {
        // Hides both the no-bill text and the bill table while loading, so an earlier result is
        // not shown next to the new request.
        txt_bill_nobill.setVisibility(View.INVISIBLE);
        tbl_bill_information.setVisibility(View.INVISIBLE);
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
                // This overload only shows a toast and keeps the user on the screen.
                Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور لطفا مجدد امتحان کنید", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                // This overload returns the user to MainMenu and finishes this activity.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    Toast.makeText(getBaseContext(), "مشکل در اتصال", Toast.LENGTH_LONG).show();
                    Intent myIntent = new Intent(LastBill.this, MainMenu.class);
                    startActivity(myIntent);
                    finish();
                } catch (Exception ex) {

                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    JSONObject result = new JSONObject(responseString);
                    // The value is compared as text after toString, so both a JSON boolean true
                    // and the string "true" match.
                    if (result.get("success").toString().trim().equals("true")) {
                        // The first element of "Ghabz" is read as a string and parsed again. It
                        // may be a nested object or a string holding JSON, because getString turns
                        // an object into its JSON text.
                        JSONObject ghabzJson=new JSONObject(result.getJSONArray("Ghabz").getString(0));
                        if (!ghabzJson.toString().trim().equals("")) {
                            txt_bill_ghar.setText(ghabzJson.getString("ghar"));
                            txt_bill_man.setText(ghabzJson.getString("man"));
                            txt_bill_mohlat.setText(ghabzJson.getString("mohlat"));
                            txt_bill_xshen.setText(ghabzJson.getString("xshen"));
                            txt_bill_ghabzshen.setText(ghabzJson.getString("ghabshen"));
                            txt_bill_pardshen.setText(ghabzJson.getString("pardshen"));
                            txt_bill_sodor.setText(ghabzJson.getString("sodor"));
                            txt_bill_azdate.setText(ghabzJson.getString("azdate"));
                            txt_bill_tadate.setText(ghabzJson.getString("tadate"));
                            txt_bill_azcn.setText(ghabzJson.getString("azcn"));
                            txt_bill_tacn.setText(ghabzJson.getString("tacn"));
                            // The value must be an integer string and is shown multiplied by 1000;
                            // for example, "12" shows as "12000". Any other value throws
                            // NumberFormatException and ends in the catch below.
                            txt_bill_masraf.setText("" + Integer.parseInt(ghabzJson.getString("masraf")) * 1000);
                            txt_bill_dor.setText(ghabzJson.getString("dor"));
                            txt_bill_abmas.setText(ghabzJson.getString("abmas"));
                            txt_bill_famas.setText(ghabzJson.getString("famas"));
                            txt_bill_z1.setText(ghabzJson.getString("z1"));
                            txt_bill_ababon.setText(ghabzJson.getString("ababon"));
                            txt_bill_afabon.setText(ghabzJson.getString("faabon"));
                            txt_bill_jamdov.setText(ghabzJson.getString("jamdov"));
                            txt_bill_bed.setText(ghabzJson.getString("bed"));
                            txt_bill_ksad.setText(ghabzJson.getString("ksad"));
                            txt_bill_sjam.setText(ghabzJson.getString("sjam"));
                            pradif=ghabzJson.getString("pradif");
                            txt_bill_nobill.setVisibility(View.INVISIBLE);
                            tbl_bill_information.setVisibility(View.VISIBLE);
                            url = result.get("xurl").toString();
                            // The pay listener is attached only after a bill loads, so before that
                            // tapping pay does nothing. An empty url is ignored as well.
                            btn_bill_pay.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if(!url.trim().equals("")) {
                                        Intent myIntent = new Intent(LastBill.this, Payment.class);
                                        myIntent.putExtra("url", url);
                                        // Tells Payment which screen opened it.
                                        myIntent.putExtra("mynameis","lastbill");
                                        startActivity(myIntent);
                                        // Finishing means returning from Payment does not come
                                        // back to this bill.
                                        finish();
                                    }

                                }
                            });
                        }

                    } else if(result.get("success").toString().trim().equals("nobill"))
                    {
                        // The "nobill" outcome shows only the message and leaves the table hidden.
                        txt_bill_nobill.setVisibility(View.VISIBLE);
                        tbl_bill_information.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        Toast.makeText(getBaseContext(), "در سیستم خطایی رخ داده است", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    // Any parsing error is logged and shown. The views keep whatever state they
                    // had before the failure.
                    Log.d("Error:", ex.toString());
                    Toast.makeText(getBaseContext(), "در سیستم خطایی رخ داده است", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RTL();
        setContentView(R.layout.activity_bill);
        // setContentView has already run, but without a login the user is sent to Login and this
        // activity is finished before any view is bound.
        if(!Utility.login_islogin)
        {
            Intent myIntent = new Intent(this, Login.class);
            startActivity(myIntent);
            finish();
        }
        else
        {
            txt_bill_ghar = (TextView) findViewById(R.id.txt_bill_ghar);
            txt_bill_man = (TextView) findViewById(R.id.txt_bill_man);
            txt_bill_mohlat = (TextView) findViewById(R.id.txt_bill_mohlat);
            txt_bill_xshen = (TextView) findViewById(R.id.txt_bill_xshen);
            txt_bill_ghabzshen = (TextView) findViewById(R.id.txt_bill_ghabzshen);
            txt_bill_pardshen = (TextView) findViewById(R.id.txt_bill_pardshen);
            txt_bill_sodor = (TextView) findViewById(R.id.txt_bill_sodor);
            txt_bill_azdate = (TextView) findViewById(R.id.txt_bill_azdate);
            txt_bill_tadate = (TextView) findViewById(R.id.txt_bill_tadate);
            txt_bill_azcn = (TextView) findViewById(R.id.txt_bill_azcn);
            txt_bill_tacn = (TextView) findViewById(R.id.txt_bill_tacn);
            txt_bill_masraf = (TextView) findViewById(R.id.txt_bill_masraf);
            txt_bill_dor = (TextView) findViewById(R.id.txt_bill_dor);
            txt_bill_abmas = (TextView) findViewById(R.id.txt_bill_abmas);
            txt_bill_famas = (TextView) findViewById(R.id.txt_bill_famas);
            txt_bill_z1 = (TextView) findViewById(R.id.txt_bill_z1);
            txt_bill_ababon = (TextView) findViewById(R.id.txt_bill_ababon);
            txt_bill_afabon = (TextView) findViewById(R.id.txt_bill_afabon);
            txt_bill_jamdov = (TextView) findViewById(R.id.txt_bill_jamdov);
            txt_bill_bed = (TextView) findViewById(R.id.txt_bill_bed);
            txt_bill_ksad = (TextView) findViewById(R.id.txt_bill_ksad);
            txt_bill_sjam = (TextView) findViewById(R.id.txt_bill_sjam);
            txt_bill_nobill=(TextView)findViewById(R.id.txt_bill_nobill);
            btn_bill_pay=(Button) findViewById(R.id.btn_bill_pay);
            btn_bill_complain=(Button)findViewById(R.id.btn_bill_complain);
            tbl_bill_information=(LinearLayout)findViewById(R.id.tbl_bill_information);
            // Complain opens without finishing this activity, so going back returns to the loaded
            // bill.
            btn_bill_complain.setVisibility(View.VISIBLE);
            btn_bill_complain.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent myIntent = new Intent(LastBill.this, Complain.class);
                    myIntent.putExtra("pradif",pradif);
                    startActivity(myIntent);
                }
            });
            // Apart from the credentials, function code "4" is the only parameter.
            RequestParams params =new RequestParams();
            params.put("function", "4");
            params.put("deviceid", Utility.login_deviceid);
            params.put("user", Utility.login_username);
            params.put("pass", Utility.login_password);
            Post(params);
        }


    }
    @Override
    public void onBackPressed() {

        // Finishes directly instead of calling super.
        finish();

    }
}
