/*
 * Shows a request form for one of several service types, fills it from a web service, and hands
 * the entered values to the document step. onCreate binds the views and spinner adapters, then
 * maps the "whichFunction" extra to a form code stored in frmcd and calls Post. Post asks the
 * server for function 30, copies the returned record into the text fields, and applies the Frmset
 * rules that hide or lock individual inputs. The submit button calls ShowNecessaryDocuments for
 * function 31. On success it packs every field into an Intent for Documents and closes this
 * screen. Both requests send the login values held in Utility and share the one progress dialog
 * field.
 */
package ir.zaldeto.abfa.abfaapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class Split extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Form code picked in onCreate from the "whichFunction" extra and sent with both requests. It
     * stays null when the extra is missing or unrecognised, because Post is then never called.
     */
    String frmcd;
    /**
     * Modal progress dialog shared by both requests. Each request replaces it with a new
     * non-cancelable dialog, and every response callback dismisses it before touching the form.
     */
    ProgressDialog progress;
    /**
     * Applicant fields. The plain-named ones hold the new values (namj, famj, mlij, idnj), while
     * the contact fields are sent under the same keys the server returns them with.
     */
    EditText txt_frmsplit_fristname,txt_frmsplit_lastname,txt_frmsplit_melicode,txt_frmsplit_idno,txt_frmsplit_sodor,txt_frmsplit_father;
    EditText txt_frmsplit_email,txt_frmsplit_address,txt_frmsplit_pelak,txt_frmsplit_tell,txt_frmsplit_mobile,txt_frmsplit_postcode;
    /**
     * The "previous" fields hold the existing record's values (name, famil, melicod, idno). They
     * are filled by Post and read back by ShowNecessaryDocuments.
     */
    EditText txt_frmsplit_previous_fristname,txt_frmsplit_previous_lastname,txt_frmsplit_previous_melicode,txt_frmsplit_previous_idno,txt_frmsplit_previous_zarfiat;
    EditText txt_frmspliter_previous_ghotr,txt_frmspliter_previous_karbari,txt_frmsplit_zarfiat;
    /**
     * Labels paired with inputs so that a Frmset entry of "2" can hide the caption together with
     * its field. Text fields without a label here are hidden on their own.
     */
    TextView lbl_frmspliter_gender,lbl_frmsplit_previous_fristname, lbl_frmsplit_previous_lastname,lbl_frmsplit_previous_melicode,lbl_frmsplit_previous_idno,
            lbl_frmspliter_priority,lbl_frmspliter_sanad,lbl_frmspliter_households,lbl_frmsplit_previous_zarfiat,lbl_frmspliter_previous_ghotr,
            lbl_frmspliter_ghotr,lbl_frmspliter_previous_karbari,lbl_frmspliter_karbari;
    /**
     * Choice inputs. Their selected positions are turned into 1-based codes, not read as text,
     * when the form is submitted.
     */
    Spinner spinner_frmspliter_gender,spinner_frmspliter_requesttype,spinner_frmspliter_priority,spinner_frmspliter_sanad,spinner_frmspliter_households,
            spinner_frmspliter_ghotr,spinner_frmspliter_karbari;

    /**
     * Sends the current form code with the chosen type and priority codes to the server as
     * function 31. If the server accepts, it opens Documents with every form value plus the
     * returned Frmdata array. The frmcd parameter shadows the field of the same name, and the
     * callback below reads this parameter.
     */
    public void ShowNecessaryDocuments(String frmcd, String priority,String type) {
        // A new dialog is created per call, so a second submit replaces the field's reference and
        // the callbacks dismiss whichever dialog is current.
        progress = new ProgressDialog(Split.this);
        progress.setMessage("لطفا صبور باشید");
        progress.setCancelable(false);
        progress.show();
        // Every request carries the device id and credentials from Utility. The "function" value
        // picks the server operation: 31 here, 30 in Post.
        RequestParams params = new RequestParams();
        params.put("deviceid", Utility.login_deviceid);
        params.put("user", Utility.login_username);
        params.put("pass", Utility.login_password);
        params.put("function", "31");
        params.put("frmcd", frmcd);
        params.put("type", type);
        params.put("priority", priority);

        AsyncHttpClient client = new AsyncHttpClient();
        // The loopj client delivers these callbacks on the thread that made the request, here the
        // UI thread, so they can touch views directly.
        client.post(Utility.Webserviceurl, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The dialog is dismissed before the message is shown so the toast is not hidden
                // behind a modal dialog.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // Shows the server's error body as-is. The user stays on the form and can submit
                // again.
                Toast.makeText(getBaseContext(), responseString, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    Toast.makeText(getBaseContext(), "مشکل در اتصال", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    JSONObject jsonResponse = new JSONObject(responseString);
                    // Reads "success" as text and trims it, so a JSON boolean true and a string
                    // "true" both pass. Anything else falls to the else branch.
                    if (jsonResponse.get("success").toString().trim().equals("true")) {


                        // The extra keys mirror the JSON keys Post reads. The values loaded from
                        // the server therefore travel on to Documents under the same names,
                        // including any the user edited.
                        Intent myIntent = new Intent(Split.this, Documents.class);

                        // "name" through "idno" come from the previous-owner fields, while "namj"
                        // through "idnj" below come from the new-applicant fields.
                        myIntent.putExtra("name",txt_frmsplit_previous_fristname.getText().toString());
                        myIntent.putExtra("famil", txt_frmsplit_previous_lastname.getText().toString());
                        myIntent.putExtra("melicod", txt_frmsplit_previous_melicode.getText().toString());
                        myIntent.putExtra("idno", txt_frmsplit_previous_idno.getText().toString());
                        myIntent.putExtra("sodor", txt_frmsplit_sodor.getText().toString());
                        myIntent.putExtra("father", txt_frmsplit_father.getText().toString());
                        myIntent.putExtra("Email", txt_frmsplit_email.getText().toString());
                        myIntent.putExtra("address", txt_frmsplit_address.getText().toString());
                        myIntent.putExtra("tel", txt_frmsplit_tell.getText().toString());
                        myIntent.putExtra("mobil", txt_frmsplit_mobile.getText().toString());
                        myIntent.putExtra("pelak", txt_frmsplit_pelak.getText().toString());

                        myIntent.putExtra("namj",txt_frmsplit_fristname.getText().toString());
                        myIntent.putExtra("famj", txt_frmsplit_lastname.getText().toString());
                        myIntent.putExtra("mlij", txt_frmsplit_melicode.getText().toString());
                        myIntent.putExtra("idnj", txt_frmsplit_idno.getText().toString());

                        myIntent.putExtra("ghotg",txt_frmspliter_previous_ghotr.getText().toString());
                        // Spinner positions are 0-based and the codes 1-based. For example, the
                        // first ghotr item (position 0) is sent as "1" and the third as "3".
                        myIntent.putExtra("ghotrj", String.valueOf(spinner_frmspliter_ghotr.getSelectedItemPosition() + 1));
                        myIntent.putExtra("karbg",txt_frmspliter_previous_karbari.getText().toString());
                        myIntent.putExtra("karbj", String.valueOf(spinner_frmspliter_karbari.getSelectedItemPosition() + 1));

                        // The "type" extra reuses the gender spinner position plus one, the same
                        // value passed in as the type request parameter by the submit button.
                        myIntent.putExtra("type", String.valueOf(spinner_frmspliter_gender.getSelectedItemPosition()+1));
                        // Unlike the priority request parameter built in onClick (position + 10),
                        // this extra uses position + 1. For position 0 the server receives "10"
                        // while Documents receives "1".
                        myIntent.putExtra("priority", String.valueOf(spinner_frmspliter_priority.getSelectedItemPosition()+1));
                        myIntent.putExtra("frmcd", frmcd);
                        // Frmdata is re-serialised to a JSON string because an Intent extra cannot
                        // carry a JSONArray. Documents receives it under "DocumentString".
                        myIntent.putExtra("DocumentString",jsonResponse.getJSONArray("Frmdata").toString());
                        startActivity(myIntent);
                        // Finishing removes this form from the back stack, so leaving Documents
                        // does not return here.
                        finish();



                    } else {
                        // The server answered but did not report success. The raw body is shown
                        // and the form stays open.
                        Toast.makeText(getBaseContext(), responseString, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    // Reached when the body is not valid JSON or lacks "success" or "Frmdata". A
                    // generic retry message is shown and no navigation happens.
                    Toast.makeText(getBaseContext(), "برنامه با خطا مواجه شد، دوباره امتحان کنید", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Loads the record for the given form code (function 30) and configures the form from it. It
     * is called once from onCreate, after all views are bound, because the success callback writes
     * into them.
     */
    public void Post(String frmcd) {
        progress = new ProgressDialog(Split.this);
        progress.setMessage("لطفا صبور باشید");
        progress.setCancelable(false);
        progress.show();

        RequestParams params = new RequestParams();
        params.put("deviceid", Utility.login_deviceid);
        params.put("user", Utility.login_username);
        params.put("pass", Utility.login_password);
        params.put("function", "30");
        params.put("frmcd", frmcd);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Utility.Webserviceurl, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Intent myIntent = new Intent(Split.this, MainMenu.class);
                startActivity(myIntent);
                Toast.makeText(getBaseContext(), responseString, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    Intent myIntent = new Intent(Split.this, MainMenu.class);
                    startActivity(myIntent);
                    Toast.makeText(getBaseContext(), "مشکل در اتصال", Toast.LENGTH_LONG).show();
                    finish();
                } catch (Exception ex) {
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                progress.dismiss();
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    // The body must be a JSON object with "success" and a "Frmdata" array. When
                    // success is not "true", nothing is shown and the fields stay empty.
                    JSONObject result = new JSONObject(responseString);

                    if (result.get("success").toString().trim().equals("true")) {
                        // The first Frmdata element is read as a string and parsed again into an
                        // object. This works whether the server sends it as a nested object or as
                        // a JSON-encoded string. An empty array throws and ends up in the catch
                        // below.
                        JSONObject frmsetJson = new JSONObject(result.getJSONArray("Frmdata").getString(0));
                        // Every key read with getString must exist, or a JSONException skips all
                        // later fields and the Frmset rules. Fields already set before the missing
                        // key keep their values.
                        txt_frmsplit_previous_fristname.setText(frmsetJson.getString("name"));
                        txt_frmsplit_previous_lastname.setText(frmsetJson.getString("famil"));
                        txt_frmsplit_previous_melicode.setText(frmsetJson.getString("melicod"));
                        txt_frmsplit_previous_idno.setText(frmsetJson.getString("idno"));

                        txt_frmsplit_sodor.setText(frmsetJson.getString("sodor"));
                        txt_frmsplit_father.setText(frmsetJson.getString("father"));
                        txt_frmsplit_email.setText(frmsetJson.getString("Email"));
                        txt_frmsplit_address.setText(frmsetJson.getString("address"));
                        txt_frmsplit_tell.setText(frmsetJson.getString("tel"));
                        txt_frmsplit_mobile.setText(frmsetJson.getString("mobil"));
                        txt_frmsplit_pelak.setText(frmsetJson.getString("pelak"));

                        txt_frmsplit_fristname.setText(frmsetJson.getString("namj"));
                        txt_frmsplit_lastname.setText(frmsetJson.getString("famj"));
                        txt_frmsplit_melicode.setText(frmsetJson.getString("mlij"));
                        txt_frmsplit_idno.setText(frmsetJson.getString("idnj"));

                        // Only the previous ghotr and karbari values are shown as text. The new
                        // ones are chosen on spinners and are not preset from the response.
                        txt_frmspliter_previous_ghotr.setText(frmsetJson.getString("ghotg"));
                        txt_frmspliter_previous_karbari.setText(frmsetJson.getString("karbg"));

                        // Frmset is a pipe-separated list of per-field rules, and the pipe is
                        // escaped because split takes a regex. For example, "2|1|0" gives
                        // ["2","1","0"]: hide the first field, lock the second, leave the third.
                        // String.split drops trailing empty entries, so an entry list ending in
                        // empty values comes out shorter than 29.
                        String[] frmset = frmsetJson.getString("Frmset").split("\\|");

                        // Each entry uses the same three codes: "2" hides the input (and its label
                        // where one is bound), "1" disables it but keeps it visible, and "0" or
                        // any other value leaves it unchanged. Index 0 controls the gender/type
                        // spinner.
                        switch (frmset[0]) {
                            case "2":
                                lbl_frmspliter_gender.setVisibility(View.GONE);
                                spinner_frmspliter_gender.setVisibility(View.GONE);
                                break;
                            case "1":
                                spinner_frmspliter_gender.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        // Entries 1 to 4 control the previous-owner name, surname, national code
                        // and id number, each hidden together with its label.
                        switch (frmset[1]) {
                            case "2":
                                lbl_frmsplit_previous_fristname.setVisibility(View.GONE);
                                txt_frmsplit_previous_fristname.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_previous_fristname.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[2]) {
                            case "2":
                                lbl_frmsplit_previous_lastname.setVisibility(View.GONE);
                                txt_frmsplit_previous_lastname.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_previous_lastname.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[3]) {
                            case "2":
                                lbl_frmsplit_previous_melicode.setVisibility(View.GONE);
                                txt_frmsplit_previous_melicode.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_previous_melicode.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[4]) {
                            case "2":
                                lbl_frmsplit_previous_idno.setVisibility(View.GONE);
                                txt_frmsplit_previous_idno.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_previous_idno.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        // Entries 5 to 10 control the sodor, father, email, address, phone and
                        // mobile fields. These have no bound label, so only the input itself is
                        // hidden.
                        switch (frmset[5]) {
                            case "2":
                                txt_frmsplit_sodor.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_sodor.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[6]) {
                            case "2":
                                txt_frmsplit_father.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_father.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }

                        switch (frmset[7]) {
                            case "2":
                                txt_frmsplit_email.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_email.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[8]) {
                            case "2":
                                txt_frmsplit_address.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_address.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }

                        switch (frmset[9]) {
                            case "2":
                                txt_frmsplit_tell.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_tell.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[10]) {
                            case "2":
                                txt_frmsplit_mobile.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_mobile.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }

                        // this entry changes nothing on this form, but must be present
                        switch (frmset[11]) {
                            case "2":
                                break;
                            case "1":
                                break;
                            case "0":
                                break;
                        }
                        // Entry 12 controls pelak. The postcode and zarfiat fields bound in
                        // onCreate are not driven by any entry in this sequence.
                        switch (frmset[12]) {
                            case "2":
                                txt_frmsplit_pelak.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_pelak.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        // Entries 13 and 14 control the priority and sanad spinners. Hiding
                        // priority does not change what submit sends; the hidden spinner's
                        // position is still read.
                        switch (frmset[13]) {
                            case "2":
                                lbl_frmspliter_priority.setVisibility(View.GONE);
                                spinner_frmspliter_priority.setVisibility(View.GONE);
                                break;
                            case "1":
                                spinner_frmspliter_priority.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[14]) {
                            case "2":
                                lbl_frmspliter_sanad.setVisibility(View.GONE);
                                spinner_frmspliter_sanad.setVisibility(View.GONE);
                                break;
                            case "1":
                                spinner_frmspliter_sanad.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        // Entries 15 to 18 control the new-applicant name fields, which are hidden
                        // without a label.
                        switch (frmset[15]) {
                            case "2":
                                txt_frmsplit_fristname.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_fristname.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[16]) {
                            case "2":
                                txt_frmsplit_lastname.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_lastname.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[17]) {
                            case "2":
                                txt_frmsplit_melicode.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_melicode.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[18]) {
                            case "2":
                                txt_frmsplit_idno.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmsplit_idno.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        // Entries 19 to 22 control the previous and new ghotr and karbari inputs.
                        // The previous ones are text fields and the new ones are spinners.
                        switch (frmset[19]) {
                            case "2":
                                lbl_frmspliter_previous_ghotr.setVisibility(View.GONE);
                                txt_frmspliter_previous_ghotr.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmspliter_previous_ghotr.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[20]) {
                            case "2":
                                lbl_frmspliter_ghotr.setVisibility(View.GONE);
                                spinner_frmspliter_ghotr.setVisibility(View.GONE);
                                break;
                            case "1":
                                spinner_frmspliter_ghotr.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[21]) {
                            case "2":
                                lbl_frmspliter_previous_karbari.setVisibility(View.GONE);
                                txt_frmspliter_previous_karbari.setVisibility(View.GONE);
                                break;
                            case "1":
                                txt_frmspliter_previous_karbari.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[22]) {
                            case "2":
                                lbl_frmspliter_karbari.setVisibility(View.GONE);
                                spinner_frmspliter_karbari.setVisibility(View.GONE);
                                break;
                            case "1":
                                spinner_frmspliter_karbari.setEnabled(false);
                                break;
                            case "0":
                                break;
                        }
                        // entries 23 to 28 change nothing on this form, but must be present
                        switch (frmset[23]) {
                            case "2":
                                break;
                            case "1":
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[24]) {
                            case "2":
                                break;
                            case "1":
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[25]) {
                            case "2":
                                break;
                            case "1":
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[26]) {
                            case "2":
                                break;
                            case "1":
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[27]) {
                            case "2":
                                break;
                            case "1":
                                break;
                            case "0":
                                break;
                        }
                        switch (frmset[28]) {
                            case "2":
                                break;
                            case "1":
                                break;
                            case "0":
                                break;
                        }
                    }
                } catch (Exception ex) {
                    // Any failure above, such as a missing key or a Frmset with fewer than 29
                    // entries (an ArrayIndexOutOfBoundsException), is shown as the exception
                    // message. The form stays as far as it was filled.
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split);

        // Every id is looked up in activity_split, and a view missing from the layout would leave
        // its field null until the callbacks use it.
        txt_frmsplit_fristname = (EditText) findViewById(R.id.txt_frmsplit_fristname);
        txt_frmsplit_previous_fristname = (EditText) findViewById(R.id.txt_frmsplit_previous_fristname);
        txt_frmsplit_lastname = (EditText) findViewById(R.id.txt_frmsplit_lastname);
        txt_frmsplit_previous_lastname = (EditText) findViewById(R.id.txt_frmsplit_previous_lastname);
        txt_frmsplit_melicode = (EditText) findViewById(R.id.txt_frmsplit_melicode);
        txt_frmsplit_previous_melicode = (EditText) findViewById(R.id.txt_frmsplit_previous_melicode);
        txt_frmsplit_idno = (EditText) findViewById(R.id.txt_frmsplit_idno);
        txt_frmsplit_previous_idno = (EditText) findViewById(R.id.txt_frmsplit_previous_idno);
        txt_frmsplit_sodor = (EditText) findViewById(R.id.txt_frmsplit_sodor);
        txt_frmsplit_father = (EditText) findViewById(R.id.txt_frmsplit_father);
        txt_frmsplit_email = (EditText) findViewById(R.id.txt_frmsplit_email);
        txt_frmsplit_address = (EditText) findViewById(R.id.txt_frmsplit_address);
        txt_frmsplit_pelak = (EditText) findViewById(R.id.txt_frmsplit_pelak);
        txt_frmsplit_tell = (EditText) findViewById(R.id.txt_frmsplit_tell);
        txt_frmsplit_mobile = (EditText) findViewById(R.id.txt_frmsplit_mobile);
        txt_frmsplit_postcode = (EditText) findViewById(R.id.txt_frmsplit_postcode);
        txt_frmsplit_zarfiat = (EditText) findViewById(R.id.txt_frmsplit_zarfiat);
        txt_frmsplit_previous_zarfiat = (EditText) findViewById(R.id.txt_frmsplit_previous_zarfiat);
        txt_frmspliter_previous_ghotr = (EditText) findViewById(R.id.txt_frmspliter_previous_ghotr);
        txt_frmspliter_previous_karbari = (EditText) findViewById(R.id.txt_frmspliter_previous_karbari);

        lbl_frmspliter_gender = (TextView) findViewById(R.id.lbl_frmspliter_gender);
        lbl_frmsplit_previous_fristname = (TextView) findViewById(R.id.lbl_frmsplit_previous_fristname);
        lbl_frmsplit_previous_lastname = (TextView) findViewById(R.id.lbl_frmsplit_previous_lastname);
        lbl_frmsplit_previous_melicode = (TextView) findViewById(R.id.lbl_frmsplit_previous_melicode);
        lbl_frmsplit_previous_idno = (TextView) findViewById(R.id.lbl_frmsplit_previous_idno);
        lbl_frmspliter_priority = (TextView) findViewById(R.id.lbl_frmspliter_priority);
        lbl_frmspliter_sanad = (TextView) findViewById(R.id.lbl_frmspliter_sanad);
        lbl_frmspliter_households = (TextView) findViewById(R.id.lbl_frmspliter_households);
        lbl_frmsplit_previous_zarfiat = (TextView) findViewById(R.id.lbl_frmsplit_previous_zarfiat);
        lbl_frmspliter_previous_ghotr = (TextView) findViewById(R.id.lbl_frmspliter_previous_ghotr);
        lbl_frmspliter_ghotr = (TextView) findViewById(R.id.lbl_frmspliter_ghotr);
        lbl_frmspliter_previous_karbari = (TextView) findViewById(R.id.lbl_frmspliter_previous_karbari);
        lbl_frmspliter_karbari = (TextView) findViewById(R.id.lbl_frmspliter_karbari);


        spinner_frmspliter_gender = (Spinner) findViewById(R.id.spinner_frmspliter_gender);
        spinner_frmspliter_requesttype = (Spinner) findViewById(R.id.spinner_frmspliter_requesttype);
        spinner_frmspliter_priority = (Spinner) findViewById(R.id.spinner_frmspliter_priority);
        spinner_frmspliter_sanad = (Spinner) findViewById(R.id.spinner_frmspliter_sanad);
        spinner_frmspliter_households = (Spinner) findViewById(R.id.spinner_frmspliter_households);
        spinner_frmspliter_ghotr = (Spinner) findViewById(R.id.spinner_frmspliter_ghotr);
        spinner_frmspliter_karbari = (Spinner) findViewById(R.id.spinner_frmspliter_karbari);

        // Each spinner is backed by a string-array resource, and its positions are later turned
        // into the 1-based codes sent onward. The households spinner uses the shared array_two
        // list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.array_frmsplit_requester, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_frmspliter_gender.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.array_frmsplit_requesttype, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_frmspliter_requesttype.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.array_frmsplit_priority, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_frmspliter_priority.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.array_frmsplit_deedtype, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_frmspliter_sanad.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.array_two, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_frmspliter_households.setAdapter(adapter);


        adapter = ArrayAdapter.createFromResource(this, R.array.array_frmsplit_ghotr, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_frmspliter_ghotr.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.array_frmsplit_karbari, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_frmspliter_karbari.setAdapter(adapter);

        // getExtras returns null when no extras were passed. The resulting NullPointerException on
        // getString is caught below, and a missing key makes the switch on a null string throw,
        // which is caught the same way.
        Bundle extras = getIntent().getExtras();
        try {
            String whichFunction = extras.getString("whichFunction");
            // Maps the request name to the server's form code and loads it. For example,
            // "changeName" sets frmcd to "11" and calls Post("11").
            switch (whichFunction) {
                case "requestForNewBranch":
                    frmcd = "7";
                    Post(frmcd);
                    break;
                case "inquiry":
                    frmcd = "8";
                    Post(frmcd);
                    break;
                case "cuttingOrMergingBranch":
                    frmcd = "10";
                    Post(frmcd);
                    break;
                case "changeName":
                    frmcd = "11";
                    Post(frmcd);
                    break;
                case "changeGhotr":
                    frmcd = "12";
                    Post(frmcd);
                    break;
                case "changeCapacity":
                    frmcd = "13";
                    Post(frmcd);
                    break;
                case "changeApartment":
                    frmcd = "14";
                    Post(frmcd);
                    break;
                case "requestForCountingHouseholds":
                    frmcd = "15";
                    Post(frmcd);
                    break;
                case "changeKarbari":
                    frmcd = "16";
                    Post(frmcd);
                    break;
                case "changeCounter":
                    frmcd = "17";
                    Post(frmcd);
                    break;
                case "temporaryCuttingBranches":
                    frmcd = "19";
                    Post(frmcd);
                    break;
                case "requestForAdditionalSiphon":
                    frmcd = "20";
                    Post(frmcd);
                    break;
                // Unknown request names open MainMenu without loading a form and leave frmcd null.
                default:
                    Intent myIntent = new Intent(Split.this, MainMenu.class);
                    startActivity(myIntent);
                    break;
            }
        }
        catch (Exception ex)
        {
            // Missing extras also send the user to MainMenu. This catch covers only the lookup and
            // switch; Post failures are reported through its own callbacks.
            Intent myIntent = new Intent(Split.this, MainMenu.class);
            startActivity(myIntent);
        }

        // The submit listener is attached after Post starts. That is safe because the response is
        // delivered on this thread only after onCreate returns.
        Button btn_frmspliter_Submit = (Button) findViewById(R.id.btn_frmspliter_Submit);
        btn_frmspliter_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both codes come from spinner positions. With the first gender item and the
                // second priority item selected, typePos is "1" and priorityPos is "11", which are
                // sent as the type and priority parameters.
                String typePos = String.valueOf(spinner_frmspliter_gender.getSelectedItemPosition() + 1);
                String priorityPos = String.valueOf(spinner_frmspliter_priority.getSelectedItemPosition() + 10);
                // Uses the frmcd field set in onCreate. Navigation happens only in the callback,
                // so the form stays visible until the server answers.
                ShowNecessaryDocuments(frmcd, priorityPos,typePos);
                if (spinner_frmspliter_priority.getVisibility() == View.GONE) {

                }
            }
        });
    }

}
