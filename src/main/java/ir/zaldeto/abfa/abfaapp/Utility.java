/*
 * Holds app-wide static state and helpers. The state covers preference key names, the server URLs,
 * and the logged-in user's credentials and profile fields, which activities such as Status read
 * when building requests. The helpers cover a storage permission check, a connectivity check,
 * scaled bitmap decoding, Base64 PNG encoding and a device identifier lookup. The login fields are
 * mutable statics shared across the process, so whatever sets them must run before any request is
 * built from them.
 */
package ir.zaldeto.abfa.abfaapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.loopj.android.http.Base64;

import java.io.ByteArrayOutputStream;

public class Utility {
    /**
     * Request code passed to requestPermissions; the activity's permission-result callback
     * receives it back to tell this request apart from others.
     */
    public final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    public static String Sharedp_Var_login_password="login_password";
    public static String Sharedp_Var_login_Username="login_Username";
    public static String Sharedp_Var_login_deviceid="login_deviceid";
    public static String Sharedp_Var_tokennotification="FCM_Token";
    public static String Sharedp_Name ="ir.zaldeto.bushehr.abfaapp";

    public static String Webserviceurl="http://203.0.113.10:8080/abfaapp.aspx";
    public static String PaymentUrl="http://203.0.113.10:8080/online/ponline.aspx";

    public static String login_password = "";
    public static String login_username="";
    public static String login_deviceid="";
    public static String login_ghar = "";
    public static String login_firstName = "";
    public static String login_lastName = "";
    public static String FCM_Token = "";

    public static boolean login_islogin = true;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user; the permission is requested
                    // once the user confirms the dialog.

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("External storage permission is necessary");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                                    Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });

                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }

                // Returned even while the dialog or system prompt is still open, so the caller has
                // to wait for the permission result before trying again.
                return false;
            } else {
                // Permission has already been granted
                return true;
            }
        }else{
            return true;
        }
    }

    /**
     * Returns true when either the mobile or the wifi network is connected or connecting. Any
     * exception, such as a null service or missing wifi info, yields false.
     */
    public static boolean isInternetAvailable(Context context)
    {
        try
        {
            ConnectivityManager connec =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no mobile network info, only wifi decides the result.
            if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null) // no mobile radio, as on a wifi-only tablet
                return connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED ||
                    connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTING ||
                    connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTING ||
                    connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED ) {
                return true;
            } else if (
                    connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.DISCONNECTED ||
                            connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.DISCONNECTED ) {
                return false;
            }
        }
        catch (Exception i)
        {
            return false;
        }

        // Reached when neither network is connected or connecting and neither is DISCONNECTED, for
        // example when both are SUSPENDED or UNKNOWN.
        return false;
    }

    // Decodes a camera photo at the largest power-of-two step down that keeps it at least width
    // pixels wide, so a full-resolution photo does not run out of memory; null if unreadable.
    public static Bitmap decodeSampledFile(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Example: a 4000-pixel-wide photo with width 1000 gives 4000/2=2000, so the size becomes
        // 2, then 4000/4=1000, so it becomes 4, then 4000/8=500 stops the loop. The decoded image
        // is about 1000 wide.
        while (options.outWidth / (options.inSampleSize * 2) >= width)
            options.inSampleSize *= 2;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                stream);
        byte[] byteFormat = stream.toByteArray();
        // Get the Base64 string
        return Base64.encodeToString(byteFormat, Base64.CRLF);
    }

    public static String GenerateUUID(Context m){
        // Concatenating with "" turns a null device ID into the text "null" instead of returning
        // null; the call needs phone-state permission.
        TelephonyManager tm = (TelephonyManager) m.getSystemService(Context.TELEPHONY_SERVICE);
        return "" + tm.getDeviceId();
    }
}
