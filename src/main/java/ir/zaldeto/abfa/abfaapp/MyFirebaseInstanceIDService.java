/*
 * Receives notification-token refreshes and forwards each new token to the web service, but only
 * while a user is logged in. The request carries function "50" plus the logged-in device id,
 * username and password. The token is kept in Utility.FCM_Token and in shared preferences, where
 * MainMenu can send it again later.
 */
package ir.zaldeto.abfa.abfaapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    ProgressDialog progress;
    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        //Log the refresh without the token itself
        Log.d(TAG, "Refreshed token received");
        //Send the token to the server
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Fire-and-forget POST to Utility.Webserviceurl. Both callbacks are empty, so the outcome of
     * the request is never checked or retried.
     */
    private void Post(RequestParams params) {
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

    public void sendRegistrationToServer(final String token) {
        // When no one is logged in, the token is neither sent nor saved. It is kept only when a
        // refresh arrives during a login session.
        if (Utility.login_islogin) {
            RequestParams params = new RequestParams();
            params.put("function", "50");
            params.put("deviceid", Utility.login_deviceid);
            params.put("user", Utility.login_username);
            params.put("pass", Utility.login_password);
            params.put("token", token);
            Post(params);
            SharedPreferences sp = getSharedPreferences(Utility.Sharedp_Name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The token is saved locally right after the request is queued, without waiting for
            // the server's reply.
            Utility.FCM_Token = token;
            editor.putString(Utility.Sharedp_Var_tokennotification, token);
            editor.commit();
        }
    }
}
