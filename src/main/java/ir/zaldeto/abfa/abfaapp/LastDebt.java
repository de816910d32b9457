/*
 * Shows the signed-in user's latest bill debt and lets them go on to pay it. When the static login
 * flag is false, the screen sends the user to Login instead. Otherwise it posts the stored
 * credentials to the web service and splits the comma-separated reply into amount, bill id,
 * payment id and payment url. A zero amount shows the no-debt text; any other amount shows the
 * table and stores the url. The pay button reads that url, so it does nothing until a successful
 * nonzero reply has arrived.
 */
package ir.zaldeto.abfa.abfaapp;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class LastDebt extends AppCompatActivity {


    /**
     * Created anew on each Post call and dismissed by whichever response callback runs.
     */
    ProgressDialog progress;
    /**
     * Written only by the success callback and read by the pay button; it stays blank when there
     * is no debt or the reply has no fourth field.
     */
    String url;
    TextView txt_lastdebt_paymentId, txt_lastdebt_billId, txt_lastdebt_debtamount, txt_lastdebt_nodebt;
    TableLayout tbl_lastdebt_information;
    Button btn_lastdebt_pay;

    /**
     * Called before setContentView so the layout inflates mirrored; setLayoutDirection is an API
     * 17 call, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void RTL() {
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RTL();
        setContentView(R.layout.activity_last_debt);
        // Start blank so a pay click before the reply arrives is ignored.
        url = "";


        // Login sets Utility.login_islogin only after the server accepts the credentials; without
        // it, this screen finishes without sending any request.
        if (!Utility.login_islogin) {
            Intent myIntent = new Intent(this, Login.class);
            startActivity(myIntent);
            this.finish();
        } else {


            txt_lastdebt_paymentId = (TextView) findViewById(R.id.txt_lastdebt_paymentId);
            txt_lastdebt_billId = (TextView) findViewById(R.id.txt_lastdebt_billId);
            txt_lastdebt_debtamount = (TextView) findViewById(R.id.txt_lastdebt_debtamount);
            tbl_lastdebt_information = (TableLayout) findViewById(R.id.tbl_lastdebt_information);
            txt_lastdebt_nodebt = (TextView) findViewById(R.id.txt_lastdebt_nodebt);
            btn_lastdebt_pay = (Button) findViewById(R.id.btn_lastdebt_pay);

            btn_lastdebt_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blank or whitespace-only url means no payable debt was received, so the
                    // click does nothing.
                    if (!url.trim().equals("")) {
                        Intent myIntent = new Intent(LastDebt.this, Payment.class);
                        myIntent.putExtra("url", url);
                        // Passes the caller tag "lastdebt" to Payment alongside the url.
                        myIntent.putExtra("mynameis", "lastdebt");
                        startActivity(myIntent);
                        finish();
                    }
                }
            });

            // Both result views stay hidden until the reply decides which one to show, so stale or
            // empty fields are never displayed.
            tbl_lastdebt_information.setVisibility(View.INVISIBLE);
            txt_lastdebt_nodebt.setVisibility(View.INVISIBLE);

            // Request fields come from the Utility statics filled at login, with function "3".
            RequestParams params = new RequestParams();
            params.put("function", "3");
            params.put("deviceid", Utility.login_deviceid);
            params.put("user", Utility.login_username);
            params.put("pass", Utility.login_password);
            Post(params);
        }
    }

    public void Post(RequestParams params) {
        progress = new ProgressDialog(this);
        progress.setMessage("لطفا صبور باشید");
        // Not cancelable, so the user waits until a response callback dismisses it.
        progress.setCancelable(false);
        progress.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Utility.Webserviceurl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] e, String responseString, Throwable s) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // The server's error text is shown as is, and the screen stays open.
                Toast.makeText(getBaseContext(), responseString, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }


                try {
                    // A connection failure leaves this screen and returns to MainMenu.
                    Toast.makeText(getBaseContext(), "مشکل در اتصال", Toast.LENGTH_LONG).show();
                    Intent myIntent = new Intent(LastDebt.this, MainMenu.class);
                    startActivity(myIntent);
                    finish();
                } catch (Exception exp) {

                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] e, String responseString) {

                progress.dismiss();
                // Every index re-splits the reply; with fewer than three fields the array access
                // throws, the message is toasted, and the method returns with both views still
                // hidden.
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    // response format: debt amount, bill id, payment id, payment url
                    txt_lastdebt_debtamount.setText(responseString.split(",")[0]);
                    txt_lastdebt_billId.setText(responseString.split(",")[1]);
                    txt_lastdebt_paymentId.setText(responseString.split(",")[2]);

                } catch (Exception exp) {
                    Toast.makeText(getApplicationContext(), exp.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // For a reply "0,55,77" the trimmed amount is "0", so the no-debt text shows.
                    // For "1200,55,77,u" the url becomes "u" and the table shows. For "1200,55,77"
                    // reading index 3 throws, the empty catch swallows it, and the table stays
                    // hidden with url blank.
                    if (responseString.split(",")[0].trim().equals("0")) {
                        tbl_lastdebt_information.setVisibility(View.INVISIBLE);
                        txt_lastdebt_nodebt.setVisibility(View.VISIBLE);
                    } else {
                        url = responseString.split(",")[3];
                        tbl_lastdebt_information.setVisibility(View.VISIBLE);
                        txt_lastdebt_nodebt.setVisibility(View.INVISIBLE);

                    }
                } catch (Exception exd) {

                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Finishes this screen rather than relying on default back handling.
        this.finish();
    }
}
