/*
 * Shows one payment record passed as JSON in the "responseString" extra. On "success" it fills six
 * text views from the first element of the "Vosol" array; any failure shows a long toast, and
 * views set before it keep their text.
 */
package ir.zaldeto.abfa.abfaapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class ShowTransaction extends AppCompatActivity {
    /**
     * Filled from "Vosol" keys whose names differ from the view names; the setText calls below
     * give the mapping.
     */
    TextView
            txt_transaction_bank,
            txt_transaction_date,
            txt_transaction_trackingCode,
            txt_transaction_transactionType,
            txt_transaction_transactionId,
            txt_transaction_ghabzId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_transaction);

        txt_transaction_ghabzId=(TextView)findViewById(R.id.txt_transaction_ghabzId);
        txt_transaction_transactionId=(TextView)findViewById(R.id.txt_transaction_transactionId);
        txt_transaction_bank=(TextView)findViewById(R.id.txt_transaction_bank);
        txt_transaction_date=(TextView)findViewById(R.id.txt_transaction_date);
        txt_transaction_trackingCode=(TextView)findViewById(R.id.txt_transaction_trackingCode);
        txt_transaction_transactionType=(TextView)findViewById(R.id.txt_transaction_transactionType);

        Bundle b=getIntent().getExtras();
        String responseString= b.getString("responseString");
        try {

            JSONObject result = new JSONObject(responseString);


            // As with the bill screen, a boolean true or the string "true" both pass; anything
            // else leaves the views empty without a toast.
            if (result.get("success").toString().trim().equals("true")) {

                // The first element is re-parsed as an object; an empty array or a missing key
                // throws, and views after that point stay unfilled.
                JSONObject objVosol=new JSONObject(result.getJSONArray("Vosol").getString(0));
                txt_transaction_transactionId.setText(objVosol.getString("pardshen"));
                txt_transaction_bank.setText(objVosol.getString("bnnam"));
                txt_transaction_trackingCode.setText(objVosol.getString("peycod"));
                txt_transaction_date.setText(objVosol.getString("bankdat"));
                txt_transaction_ghabzId.setText(objVosol.getString("ghabshen"));
                txt_transaction_transactionType.setText(objVosol.getString("kndpard"));

            }
        }

        catch (Exception ex)
        {
            Toast.makeText(getBaseContext(), "در سیستم خطایی رخ داده است", Toast.LENGTH_LONG).show();

        }


    }
}
