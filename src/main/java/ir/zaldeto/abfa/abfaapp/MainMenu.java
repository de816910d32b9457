/*
 * Runs the main menu shown after login: it greets the user from the static login fields in Utility
 * and wires each button to the activity that handles that service. Most buttons open the same
 * Split activity and pass a different "whichFunction" extra. The meter-scanning button first makes
 * sure the camera permission is granted. Sign out clears the stored credentials. Every time the
 * menu is created it also posts the current notification token to the web service. Pressing back
 * exits only when it is pressed twice within two seconds.
 */
package ir.zaldeto.abfa.abfaapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class MainMenu extends AppCompatActivity {

    /**
     * Set true by the first back press and set false again 2000 ms later by a posted Runnable, so
     * only a second press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Forces right-to-left layout on the window's decor view. View.setLayoutDirection exists from
     * API 17, which is why the method carries the annotation. onCreate calls it before
     * setContentView.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void RTL(){
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Request code passed to requestPermissions by the scan button and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1000;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty grantResults array, as when the request is cancelled, is handled like a
                // denial. On a grant nothing is launched, so the user has to tap the scan button
                // again to open the scanner.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, nothing to do
                } else {
                    Toast.makeText(getBaseContext(),"برای استفاده از این گزینه باید دسترسی دوربین را به نرم افزار بدهید",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RTL();
        setContentView(R.layout.activity_main_menu);
        TextView txt_mainmenu_information=(TextView)findViewById(R.id.txt_mainmenu_information);
        // Reads static fields that the login flow must fill before this activity starts. If they
        // are unset, string concatenation shows them as the text "null".
        txt_mainmenu_information.setText(Utility.login_firstName + " " + Utility.login_lastName + "\n" + "شماره پرونده: " + Utility.login_ghar);
        Button btn_mainmenu_lastdebt = (Button) findViewById(R.id.btn_mainmenu_lastdebt);
        Button btn_mainmenu_lastbill = (Button) findViewById(R.id.btn_mainmenu_lastbill);
        Button btn_mainmenu_scanningWaterMeter = (Button) findViewById(R.id.btn_mainmenu_scanningWaterMeter);
        Button btn_mainmenu_history = (Button) findViewById(R.id.btn_mainmenu_history);
        Button btn_mainmenu_requestForNewBranch= (Button) findViewById(R.id.btn_mainmenu_requestForNewBranch);
        Button btn_mainmenu_inquiry= (Button) findViewById(R.id.btn_mainmenu_inquiry);
        Button btn_mainmenu_cuttingOrMergingBranch= (Button) findViewById(R.id.btn_mainmenu_cuttingOrMergingBranch);
        Button btn_signout=(Button)findViewById(R.id.btn_signout);
        Button btn_mainmenu_changename=(Button)findViewById(R.id.btn_mainmenu_changename);
        Button btn_mainmenu_changeghotr=(Button)findViewById(R.id.btn_mainmenu_changeghotr);
        Button btn_mainmenu_changecapacity=(Button)findViewById(R.id.btn_mainmenu_changecapacity);
        Button btn_mainmenu_changeApartment=(Button)findViewById(R.id.btn_mainmenu_changeApartment);
        Button btn_mainmenu_requestForCountingHouseholds=(Button)findViewById(R.id.btn_mainmenu_requestForCountingHouseholds);
        Button btn_mainmenu_changeKarbari=(Button)findViewById(R.id.btn_mainmenu_changeKarbari);
        Button btn_mainmenu_changeCounter=(Button)findViewById(R.id.btn_mainmenu_changeCounter);
        Button btn_mainmenu_temporaryCuttingBranches=(Button)findViewById(R.id.btn_mainmenu_temporaryCuttingBranches);
        Button btn_mainmenu_requestForAdditionalSiphon=(Button)findViewById(R.id.btn_mainmenu_requestForAdditionalSiphon);
        // Blanks the three stored credential preferences and their in-memory copies, and clears
        // login_islogin. The token service checks that flag and stops sending tokens once it is
        // false. commit() writes synchronously before Login starts, and finish() removes this menu
        // from the back stack.
        btn_signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Login.class);
                SharedPreferences sp = getSharedPreferences(Utility.Sharedp_Name, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(Utility.Sharedp_Var_login_password,"");
                editor.putString(Utility.Sharedp_Var_login_Username,"");
                editor.putString(Utility.Sharedp_Var_login_deviceid,"");
                Utility.login_deviceid = "";
                Utility.login_password = "";
                Utility.login_username = "";
                Utility.login_islogin = false;
                editor.commit();
                startActivity(myIntent);
                MainMenu.this.finish();
            }
        });
        btn_mainmenu_lastdebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, LastDebt.class);
                startActivity(myIntent);
            }
        });
        btn_mainmenu_lastbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, LastBill.class);
                startActivity(myIntent);
            }
        });
        btn_mainmenu_scanningWaterMeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the camera permission is missing, this only asks for it and returns without
                // opening the scanner. Only an already granted permission opens Anyline with the
                // "preparingBill" function.
                int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                        "android.permission.CAMERA");
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainMenu.this,
                            new String[]{"android.permission.CAMERA"},
                            REQUEST_CAMERA);
                }
                else{
                Intent myIntent = new Intent(MainMenu.this, Anyline.class);
                myIntent.putExtra("whichFunction","preparingBill");
                startActivity(myIntent);
                }
            }
        });
        btn_mainmenu_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Status.class);
                startActivity(myIntent);
            }
        });
        // This and each following button open the same Split activity. They differ only in the
        // string they put in the "whichFunction" extra.
        btn_mainmenu_requestForNewBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "requestForNewBranch");
                startActivity(myIntent);
            }
        });
        btn_mainmenu_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "inquiry");
                startActivity(myIntent);
            }
        });
        btn_mainmenu_cuttingOrMergingBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "cuttingOrMergingBranch");
                startActivity(myIntent);
            }
        });
        btn_mainmenu_changename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "changeName");
                startActivity(myIntent);
            }
        });
        btn_mainmenu_changeghotr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "changeGhotr");
                startActivity(myIntent);
            }
        });
        btn_mainmenu_changecapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "changeCapacity");
                startActivity(myIntent);
            }
        });
        btn_mainmenu_changeApartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "changeApartment");
                startActivity(myIntent);
            }
        });
        btn_mainmenu_requestForCountingHouseholds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "requestForCountingHouseholds");
                startActivity(myIntent);
            }
        });
        btn_mainmenu_changeKarbari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "changeKarbari");
                startActivity(myIntent);
            }
        });
        btn_mainmenu_changeCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "changeCounter");
                startActivity(myIntent);
            }
        });
        btn_mainmenu_temporaryCuttingBranches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "temporaryCuttingBranches");
                startActivity(myIntent);
            }
        });
        btn_mainmenu_requestForAdditionalSiphon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Split.class);
                myIntent.putExtra("whichFunction", "requestForAdditionalSiphon");
                startActivity(myIntent);
            }
        });
        // Registers the saved token with the server on every onCreate, using the same function
        // "50" and the same fields as MyFirebaseInstanceIDService.sendRegistrationToServer. Both
        // response handlers are empty, so success or failure has no visible effect.
        RequestParams params = new RequestParams();
        params.put("function", "50");
        params.put("deviceid", Utility.login_deviceid);
        params.put("user", Utility.login_username);
        params.put("pass", Utility.login_password);
        params.put("token", Utility.FCM_Token);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Utility.Webserviceurl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }

        });
    }
    @Override
    public void onBackPressed() {
        // For example, a press at 0 s shows the toast, and a second press at 1.5 s calls
        // super.onBackPressed and leaves. A second press at 2.5 s finds the flag already reset and
        // just shows the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();

        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "برای خروج از برنامه باید دو بار دکمه بازگشت را لمس کرد.", Toast.LENGTH_SHORT).show();
        // The Handler is created on the UI thread, so the reset runs there after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
        }
    }
}
