/*
 * Shows a payment page in a WebView for the URL passed in the "url" extra, with JavaScript turned
 * on and load errors shown as short toasts. The back button opens the screen named by the
 * "mynameis" extra and then closes this activity.
 */
package ir.zaldeto.abfa.abfaapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class Payment extends AppCompatActivity {
    String whichActivityCalledMe;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void RTL(){
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RTL();
        setContentView(R.layout.activity_payment);
        WebView webPayment = (WebView) findViewById(R.id.webv_payment);
        Bundle bundle = getIntent().getExtras();
        String url=bundle.getString("url");
        // Known values are "lastdebt", "lastbill" and "PrepareBill". Any other value makes the
        // back button just close this screen.
        whichActivityCalledMe = bundle.getString("mynameis");
        webPayment.getSettings().setJavaScriptEnabled(true);
        webPayment.setWebViewClient( new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(Payment.this, description, Toast.LENGTH_SHORT).show();
            } });
        webPayment.loadUrl(url.startsWith("https://") ? url : "http://" + url.replace("http://", ""));
        Button btn_payment_back=(Button)findViewById(R.id.btn_payment_back);
        btn_payment_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh copy of the calling screen rather than returning to an earlier
                // one.
                switch (whichActivityCalledMe) {
                    case "lastdebt":
                        Intent myIntent = new Intent(getBaseContext(), LastDebt.class);
                        startActivity(myIntent);
                        break;
                    case "lastbill":
                        Intent myIntent2 = new Intent(getBaseContext(), LastBill.class);
                        startActivity(myIntent2);
                        break;
                    case "PrepareBill":
                        Intent myIntent3 = new Intent(getBaseContext(), MainMenu.class);
                        startActivity(myIntent3);
                        break;
                    default:
                }
                // Runs after every branch, including the default, so this page never stays on the
                // back stack.
                Payment.this.finish();
            }
        });
    }
}
