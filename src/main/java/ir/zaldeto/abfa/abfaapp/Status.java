/*
 * Loads the logged-in user's account statement from the web service and shows it as a tappable
 * list, then fetches bill or transaction details for a tapped row. onCreate builds a request with
 * function "11" and the credentials held in Utility, and Post sends it. When the reply's "success"
 * is "true", its "Sorvaz" array goes through Update_list_Status, which turns each element into a
 * StatusRow and binds the rows to the ListView through MyAdapter. A row click posts that row's cd1
 * through Post_Bill or Post_Transaction, and each of these hands the raw reply to the next
 * activity. All three post methods share the progress field.
 */
package ir.zaldeto.abfa.abfaapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Status extends AppCompatActivity {
    /**
     * Rebuilt from scratch on each Update_list_Status call; the adapter reads rows from it by
     * position.
     */
    ArrayList<StatusRow> list_status;
    /**
     * Each post method replaces this with a new dialog before sending, so any callback dismisses
     * the dialog created most recently.
     */
    ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        // Credentials are read from Utility's static fields at this moment, so login must have
        // filled them before this activity starts.
        RequestParams params = new RequestParams();
        params.put("function", "11");
        params.put("deviceid", Utility.login_deviceid);
        params.put("user", Utility.login_username);
        params.put("pass", Utility.login_password);
        // The list is filled only inside Post's success callback, so the screen has no rows until
        // the reply arrives.
        Post(params);
    }

    /**
     * Called from a kcd "40" row click with function "13" already set; the reply is not parsed
     * here but forwarded whole to ShowTransaction.
     */
    public void Post_Transaction(RequestParams params){
        progress = new ProgressDialog(this);
        progress.setMessage("لطفا صبور باشید");
        // Not cancelable, so only the request callbacks below can take the dialog away.
        progress.setCancelable(false);
        progress.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Utility.Webserviceurl, params,new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(getBaseContext(), responseString, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    Toast.makeText(getBaseContext(), "مشکل در اتصال", Toast.LENGTH_LONG).show();
                }catch(Exception ex){}
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progress.dismiss();
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (final Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                try {

                    // The receiving activity gets the full reply text as the string extra
                    // "responseString".
                    Intent myIntent = new Intent(Status.this, ShowTransaction.class);
                    myIntent.putExtra("responseString", responseString);
                    startActivity(myIntent);
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Same flow as Post_Transaction, but used for kcd "20" rows with function "12", and it opens
     * PrepareBill instead.
     */
    public void Post_Bill(RequestParams params){
        progress = new ProgressDialog(this);
        progress.setMessage("لطفا صبور باشید");
        progress.setCancelable(false);
        progress.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Utility.Webserviceurl, params,new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(getBaseContext(), responseString, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    Toast.makeText(getBaseContext(), "مشکل در اتصال", Toast.LENGTH_LONG).show();
                }catch(Exception ex){}
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progress.dismiss();
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (final Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                try {

                    Intent myIntent = new Intent(Status.this, PrepareBill.class);
                    myIntent.putExtra("responseString", responseString);
                    // Passed as the string "true", not as a boolean extra.
                    myIntent.putExtra("NeedsToShowComplain", "true");
                    startActivity(myIntent);
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Loads the statement itself; unlike the other two post methods, a failed connection sends the
     * user back to MainMenu and closes this screen.
     */
    public void Post(RequestParams params){
        progress = new ProgressDialog(this);
        progress.setMessage("لطفا صبور باشید");
        progress.setCancelable(false);
        progress.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Utility.Webserviceurl, params,new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(getBaseContext(), responseString, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    Toast.makeText(getBaseContext(), "مشکل در اتصال", Toast.LENGTH_LONG).show();
                    Intent myIntent = new Intent(Status.this, MainMenu.class);
                    startActivity(myIntent);
                    // finish() removes this activity from the back stack, so pressing back from
                    // MainMenu does not return to the empty statement.
                    finish();
                }catch(Exception ex){}
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progress.dismiss();
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (final Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // Expected shape is an object with "success" and a "Sorvaz" array.
                    // get().toString() lets both a JSON true and the string "true" pass, and any
                    // other value leaves the list empty with no message. A body that is not JSON,
                    // or a missing "Sorvaz", lands in the catch and shows the generic error toast.
                    JSONObject result = new JSONObject(responseString);
                    String success = result.get("success").toString().trim();
                    if (success.equals("true")) {
                        JSONArray jsonStatusArray = result.getJSONArray("Sorvaz");
                        Update_list_Status(jsonStatusArray);
                    }
                } catch (Exception ex) {
                    Toast.makeText(getBaseContext(), "در سیستم خطایی رخ داده است", Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * The loop stops at the first element that is not an object, but rows added before it are kept
     * and still shown, because the adapter is attached after the try block. For example, if
     * element 3 fails, rows 0 to 2 are displayed.
     */
    private void Update_list_Status(JSONArray jsonStatusArray) {
        list_status = new ArrayList<>();

        try {
            for(int i=0;i < jsonStatusArray.length();i++){
                StatusRow item = new StatusRow(jsonStatusArray.getJSONObject(i), i);
                list_status.add(item);
            }
        } catch (JSONException ex) {
            Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        ListView lv = (ListView) findViewById(R.id.status_lstview);

        // A new adapter is made on every call, so the list shows only the latest reply and never a
        // merge with earlier rows.
        MyAdapter adapterMain = new MyAdapter(Status.this, R.layout.list_item_status, list_status);
        lv.setAdapter(adapterMain);
    }

    /**
     * One statement line copied as strings from a "Sorvaz" element. kcd picks the row's icon and
     * which detail request a click sends, and cd1 is sent as "pradif".
     */
    public class StatusRow {
        /**
         * Only kcd starts as ""; the other strings start as null. Because the reads run in order,
         * a missing key stops the copying there. If "sdate" is absent, for example, Type, kcd and
         * cd1 are set while Date, the amounts and Balance stay null, and the row is still added to
         * the list.
         */
        public String Type,Date,AmountOfDebt,AmountOfCredit,Balance,cd1,kcd = "";
        public int RowId;
        /**
         * Id is the element's index in the source array.
         */
        public StatusRow(JSONObject value, int Id) {
            try {
                this.RowId = Id;
                this.Type = value.getString("kind");
                this.kcd = value.getString("kcd");
                this.cd1 = value.getString("cd1");
                this.Date = value.getString("sdate");
                this.AmountOfDebt = value.getString("sbed");
                this.AmountOfCredit  = value.getString("sbes");
                this.Balance = value.getString("mand");
            } catch (JSONException ex) {
                // getBaseContext resolves to the enclosing Status activity, because this is an
                // inner class.
                Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Binds StatusRow objects to list_item_status rows. It keeps its own reference to the list so
     * that getView and the click listeners can look rows up by position.
     */
    private class MyAdapter extends ArrayAdapter<StatusRow> {
        int ResourceId;
        Context mContext;
        ArrayList<StatusRow> lst;

        /**
         * context1 must be an Activity, because getView casts it to get the layout inflater.
         */
        public MyAdapter(Context context1, int layoutResourceId, ArrayList<StatusRow> Lst) {
            super(context1, layoutResourceId, Lst);
            this.ResourceId = layoutResourceId;
            mContext = context1;
            lst = Lst;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the ListView supplies one, and inflates a new one
            // only otherwise.
            View row = convertView;

            if(row == null) {
                try {
                    row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.list_item_status, parent, false);
                } catch (Exception ex) {

                }
            }

            TextView txt_status_type = (TextView)row.findViewById(R.id.txt_status_type);
            TextView txt_status_date = (TextView)row.findViewById(R.id.txt_status_date);
            TextView txt_status_amountofdebt = (TextView)row.findViewById(R.id.txt_status_amountofdebt);
            TextView txt_status_amountofcredit = (TextView)row.findViewById(R.id.txt_status_amountofcredit);
            TextView txt_status_balance = (TextView)row.findViewById(R.id.txt_status_balance);
            ImageView img_status_type = (ImageView)row.findViewById(R.id.img_status_type);
            txt_status_type.setText(lst.get(position).Type);
            txt_status_date.setText(lst.get(position).Date);
            txt_status_amountofdebt.setText(lst.get(position).AmountOfDebt);
            txt_status_amountofcredit.setText(lst.get(position).AmountOfCredit);
            txt_status_balance.setText(lst.get(position).Balance);
            // "20" sets the bill icon and "40" the money icon; any other kcd sets no image here.
            if (lst.get(position).kcd.equals("20")) {
                img_status_type.setImageResource(R.drawable.bill);

            }
            if (lst.get(position).kcd.equals("40")) {
                img_status_type.setImageResource(R.drawable.money);

            }

            // kcd "20" opens the bill, "40" opens the transaction
            row.setOnClickListener(new View.OnClickListener() {
                // position is captured when the view is bound, so the click reads the row held at
                // that index in lst. A kcd other than "20" or "40" sends no request.
                public void onClick(View v) {
                    RequestParams params = new RequestParams();
                    params.put("deviceid",Utility.login_deviceid);
                    params.put("user",Utility.login_username);
                    params.put("pass",Utility.login_password);
                    params.put("pradif",lst.get(position).cd1);
                    if (lst.get(position).kcd.equals("20")) {
                        params.put("function","12");
                        Post_Bill(params);
                    }
                    if (lst.get(position).kcd.equals("40")) {
                        params.put("function","13");
                        Post_Transaction(params);
                    }

                }
            });

            return row;
        }
    }
}
