/*
 * Signs the user in, either automatically from saved credentials or from the entered username and
 * password. doLogin stores the pending credentials in fields and hands the request to Post. Post
 * checks connectivity, then posts to the web service. On a JSON reply whose "success" is "true",
 * the first "Mosht" entry fills the Utility profile statics. The credentials, device id and push
 * token are then saved to SharedPreferences and the Utility login statics, and MainMenu opens. The
 * isMyAppTryingToLogin flag keeps a rejected automatic login from showing an error.
 */
package ir.zaldeto.abfa.abfaapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class Login extends AppCompatActivity {

    /**
     * Hold the credentials between doLogin and the success callback, which persists them only once
     * the server accepts them.
     */
    private String _password;
    private String _username;
    private String _deviceid;
    /**
     * True for the automatic login from saved preferences; it suppresses the wrong-credentials
     * toast.
     */
    private boolean isMyAppTryingToLogin;
    /**
     * This and NOTIFICATION_PERMISSION_CODE tag the two permission requests in onCreate so
     * onRequestPermissionsResult can tell the answers apart.
     */
    private final int REQUEST_READ_PHONE_STATE = 1000;
    private static final int NOTIFICATION_PERMISSION_CODE = 123;
    ProgressDialog progress;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Neither recognised request code changes any state here; the login flow runs regardless
        // of what the user answers.
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
            case NOTIFICATION_PERMISSION_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
            default:
                break;
        }
    }

    EditText txt_login_username, txt_login_password;
    Button btn_login_submit;

    /**
     * setLayoutDirection needs API 17; called before setContentView so the inflated layout is
     * mirrored.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void RTL() {
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * The dialog is shown before the connectivity check, so the offline path must dismiss it
     * itself; no request is sent when offline.
     */
    public void Post(RequestParams params) {
        progress = new ProgressDialog(this);
        progress.setTitle("برقراری ارتباط");
        progress.setMessage("لطفا صبور باشید");
        progress.setCancelable(false);
        progress.show();
        if (!Utility.isInternetAvailable(getBaseContext())) {
            progress.dismiss();
            Toast.makeText(getApplicationContext(), R.string.NoInternet, Toast.LENGTH_SHORT).show();
        } else {
            AsyncHttpClient client = new AsyncHttpClient();

            // Each call builds a new client and captures the current _username, _password and
            // _deviceid through the callback.
            client.post(Utility.Webserviceurl, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] e, String responseString, Throwable s) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    // Shows the raw response text from the failed request.
                    Toast.makeText(getBaseContext(), responseString, Toast.LENGTH_LONG).show();


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }


                    try {
                        Toast.makeText(getBaseContext(), "مشکل در اتصال", Toast.LENGTH_LONG).show();
                        // If errorResponse is null, the String constructor throws; the empty catch
                        // swallows it after the toast has already appeared.
                        String err = new String(errorResponse);
                        Log.e("Error of App: ", err);
                    } catch (Exception exp) {

                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] e, String responseString) {

                    progress.dismiss();

                    try {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        // Expected shape, for example
                        // {"success":"true","Mosht":["{\"Name\":\"a\",\"famil\":\"b\",\"ghar\":\"c\"}"]}.
                        // getString(0) yields the element as text, which is parsed again, so the
                        // entry may be either a JSON string or a nested object.
                        JSONObject ress = new JSONObject(responseString);
                        if (ress.getString("success").trim().equals("true")) {
                            JSONObject moshtarak = new JSONObject(ress.getJSONArray("Mosht").getString(0));
                            if (!moshtarak.toString().trim().equals("")) {
                                // A missing key throws JSONException, which skips saving and
                                // navigation and is toasted by the outer catch.
                                Utility.login_firstName = moshtarak.getString("Name");
                                Utility.login_lastName = moshtarak.getString("famil");
                                Utility.login_ghar = moshtarak.getString("ghar");

                                // Saving username, password and device id makes the next onCreate
                                // log in automatically with the same device id.
                                SharedPreferences sp = Login.this.getSharedPreferences(Utility.Sharedp_Name, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString(Utility.Sharedp_Var_login_password, _password);
                                editor.putString(Utility.Sharedp_Var_login_Username, _username);
                                editor.putString(Utility.Sharedp_Var_login_deviceid, _deviceid);
                                // The current push token is stored both in preferences and in
                                // Utility.FCM_Token, which onCreate later reloads from
                                // preferences.
                                editor.putString(Utility.Sharedp_Var_tokennotification, FirebaseInstanceId.getInstance().getToken());
                                Utility.FCM_Token = FirebaseInstanceId.getInstance().getToken();
                                editor.commit();
                                // These statics are what other screens, such as LastDebt, read to
                                // decide whether a user is signed in and which credentials to
                                // send.
                                Utility.login_islogin = true;
                                Utility.login_username = _username;
                                Utility.login_password = _password;
                                Utility.login_deviceid = _deviceid;
                                editor.commit();

                                Intent myIntent = new Intent(Login.this, MainMenu.class);
                                startActivity(myIntent);
                                finish();
                            }

                        } else {
                            // automatic login with saved credentials fails silently
                            if (!isMyAppTryingToLogin) {
                                Toast.makeText(getBaseContext(), "شماره پرونده یا کلمه عبور صحیح نمیباشد", Toast.LENGTH_LONG).show();
                            }

                        }

                    } catch (Exception exp) {
                        // Malformed JSON or missing keys end up here, and the exception message is
                        // shown.
                        Toast.makeText(getApplicationContext(), exp.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }


    /**
     * Every login request carries function "2" plus the current push token, so the server receives
     * a fresh token on each sign-in.
     */
    private void doLogin(String username, String password, String DeviceId, boolean isAppTrying) {
        _username = username;
        _password = password;
        _deviceid = DeviceId;
        isMyAppTryingToLogin = isAppTrying;
        RequestParams params = new RequestParams();
        params.put("function", "2");
        params.put("deviceid", _deviceid);
        params.put("user", _username);
        params.put("pass", _password);
        params.put("token", FirebaseInstanceId.getInstance().getToken());
        Post(params);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RTL();
        setContentView(R.layout.activity_login);
        // Both permission requests are asynchronous; onCreate continues and may start a login
        // before the user answers.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NOTIFICATION_POLICY) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_NOTIFICATION_POLICY},
                    NOTIFICATION_PERMISSION_CODE);
        }


        txt_login_username = (EditText) findViewById(R.id.txt_login_username);
        txt_login_password = (EditText) findViewById(R.id.txt_login_password);
        btn_login_submit = (Button) findViewById(R.id.btn_login_submit);


        SharedPreferences sp1 = this.getSharedPreferences(Utility.Sharedp_Name, Context.MODE_PRIVATE);
        // Defaults to an empty string when no token has been saved yet.
        Utility.FCM_Token = sp1.getString(Utility.Sharedp_Var_tokennotification, "");
        Log.d("Token:", Utility.FCM_Token);


        TextView txt_login_createAccount = (TextView) findViewById(R.id.txt_login_createAccount);

        txt_login_createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(Login.this, RegisterUser.class);
                startActivity(myIntent);

            }
        });


        // Cleared on every visit so other screens treat the user as signed out until this login
        // succeeds.
        Utility.login_islogin = false;
        SharedPreferences sp = this.getSharedPreferences(Utility.Sharedp_Name, Context.MODE_PRIVATE);
        Utility.login_username = sp.getString(Utility.Sharedp_Var_login_Username, "");
        Utility.login_password = sp.getString(Utility.Sharedp_Var_login_password, "");
        Utility.login_deviceid = sp.getString(Utility.Sharedp_Var_login_deviceid, "");
        if (Utility.login_password != "") {
            // Reuses the saved device id and passes true, so a rejected automatic login stays
            // silent.
            doLogin(Utility.login_username, Utility.login_password, Utility.login_deviceid, true);
        }
        btn_login_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Utility.isInternetAvailable(getBaseContext())) {
                    Toast.makeText(getApplicationContext(), R.string.NoInternet, Toast.LENGTH_SHORT).show();
                } else {
                    // Blank fields are judged after trimming, but the untrimmed text is what gets
                    // sent.
                    if (txt_login_username.getText().toString().trim().equals("") || txt_login_password.getText().toString().trim().equals(""))
                        Toast.makeText(getBaseContext(), "نام کاربری یا گذرواژه وارد نشده است", Toast.LENGTH_LONG).show();
                    else {

                        // A manual login uses a device id from Utility.GenerateUUID, which is
                        // saved on success and reused by later automatic logins.
                        doLogin(txt_login_username.getText().toString(),
                                txt_login_password.getText().toString(),
                                Utility.GenerateUUID(getBaseContext()),
                                false);


                    }
                }
            }
        });


    }
}
