/*
 * Shows one bill, handed over as a JSON string in the launching intent's "responseString" extra,
 * and lets the user go on to a complaint screen or a payment screen. onCreate binds every view and
 * sets the complain button's visibility from the "NeedsToShowComplain" extra. It then parses the
 * response, and only when "success" is "true" does it fill the text views from the first element
 * of the "Ghabz" array, swap the no-bill message for the information table and wire both buttons.
 * Any parse or lookup failure falls into one catch that shows a long toast, and views filled
 * before the failure keep their text.
 */
package ir.zaldeto.abfa.abfaapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class PrepareBill extends AppCompatActivity {

    /**
     * Each view shows the "Ghabz" key of the same suffix, except txt_bill_ghabzshen, which reads
     * "ghabshen", and txt_bill_afabon, which reads "faabon".
     */
    TextView
            txt_bill_ghar,txt_bill_man,txt_bill_mohlat,txt_bill_xshen,
            txt_bill_ghabzshen,txt_bill_pardshen,txt_bill_sodor,txt_bill_azdate,
            txt_bill_tadate,txt_bill_azcn,txt_bill_tacn,txt_bill_masraf,
            txt_bill_dor,txt_bill_abmas,txt_bill_famas,txt_bill_z1,
            txt_bill_ababon,txt_bill_afabon,txt_bill_jamdov,txt_bill_bed,
            txt_bill_ksad,txt_bill_sjam,txt_bill_nobill;
    Button btn_bill_pay;
    /**
     * Payment address from the response's "xurl"; it is set on the success path just before the
     * pay listener that reads it at click time is attached.
     */
    String url;
    LinearLayout tbl_bill_information;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);

        txt_bill_ghar=(TextView)findViewById(R.id.txt_bill_ghar);
        txt_bill_man=(TextView)findViewById(R.id.txt_bill_man);
        txt_bill_mohlat=(TextView)findViewById(R.id.txt_bill_mohlat);
        txt_bill_xshen=(TextView)findViewById(R.id.txt_bill_xshen);
        txt_bill_ghabzshen=(TextView)findViewById(R.id.txt_bill_ghabzshen);
        txt_bill_pardshen=(TextView)findViewById(R.id.txt_bill_pardshen);
        txt_bill_sodor=(TextView)findViewById(R.id.txt_bill_sodor);
        txt_bill_azdate=(TextView)findViewById(R.id.txt_bill_azdate);
        txt_bill_tadate=(TextView)findViewById(R.id.txt_bill_tadate);
        txt_bill_azcn=(TextView)findViewById(R.id.txt_bill_azcn);
        txt_bill_tacn=(TextView)findViewById(R.id.txt_bill_tacn);
        txt_bill_masraf=(TextView)findViewById(R.id.txt_bill_masraf);
        txt_bill_dor=(TextView)findViewById(R.id.txt_bill_dor);
        txt_bill_abmas=(TextView)findViewById(R.id.txt_bill_abmas);
        txt_bill_famas=(TextView)findViewById(R.id.txt_bill_famas);
        txt_bill_z1=(TextView)findViewById(R.id.txt_bill_z1);
        txt_bill_ababon=(TextView)findViewById(R.id.txt_bill_ababon);
        txt_bill_afabon=(TextView)findViewById(R.id.txt_bill_afabon);
        txt_bill_jamdov=(TextView)findViewById(R.id.txt_bill_jamdov);
        txt_bill_bed=(TextView)findViewById(R.id.txt_bill_bed);
        txt_bill_ksad=(TextView)findViewById(R.id.txt_bill_ksad);
        txt_bill_sjam=(TextView)findViewById(R.id.txt_bill_sjam);
        txt_bill_nobill=(TextView)findViewById(R.id.txt_bill_nobill);
        btn_bill_pay=(Button)findViewById(R.id.btn_bill_pay);
        tbl_bill_information=(LinearLayout) findViewById(R.id.tbl_bill_information);

        Button btn_bill_complain=(Button)findViewById(R.id.btn_bill_complain);

        Bundle b=getIntent().getExtras();

        // Starts empty so that a failed read leaves a non-"true" value and the button ends up
        // hidden.
        String isComplainVisible="";
        try
        {
            isComplainVisible=b.getString("NeedsToShowComplain");
        }
        catch(Exception ex)
        {

        }

        // Only the exact text "true" shows the button; null, "" or "TRUE" hide it, and INVISIBLE
        // still keeps its space in the layout.
        if(isComplainVisible!=null&&isComplainVisible.equals("true"))
        {
            btn_bill_complain.setVisibility(View.VISIBLE);
        }
        else
        {
            btn_bill_complain.setVisibility(View.INVISIBLE);
        }
        String responseString= b.getString("responseString");
        try {

            // A null or malformed response makes this constructor throw, which goes straight to
            // the toast below.
            JSONObject result = new JSONObject(responseString);


            // Calling toString on get() lets both a JSON boolean true and the string "true" pass;
            // trim also accepts " true ".
            if (result.get("success").toString().trim().equals("true")) {

                // The first array element is read as text and parsed again as an object; an empty
                // array or missing "Ghabz" throws into the catch.
                JSONObject ghabzJson=new JSONObject(result.getJSONArray("Ghabz").getString(0));
                if(!ghabzJson.toString().trim().equals(""))
                {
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
                    // "masraf" must be an integer string and is shown multiplied by 1000, e.g.
                    // "12" becomes "12000". A value such as "12.5" throws, so the fields after it
                    // stay unset, and values above 2147483 overflow int.
                    txt_bill_masraf.setText((Integer.parseInt(ghabzJson.getString("masraf"))*1000)+"");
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
                    // Captured as final so the complaint listener can pass it to Complain as the
                    // "pradif" extra.
                    final String pradif=ghabzJson.getString("pradif");
                    // The listener is attached only here, so a complain button made visible on a
                    // failed or unsuccessful response does nothing when clicked.
                    btn_bill_complain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent myIntent = new Intent(PrepareBill.this, Complain.class);
                            myIntent.putExtra("pradif", pradif);
                            PrepareBill.this.startActivity(myIntent);
                        }
                    });

                    // These run only after every field above was read, so a missing key leaves the
                    // no-bill message and the table as the layout declares them.
                    txt_bill_nobill.setVisibility(View.INVISIBLE);
                    tbl_bill_information.setVisibility(View.VISIBLE);
                    // A missing "xurl" throws here, before the pay button gets a listener.
                    url=result.get("xurl").toString();
                    btn_bill_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A blank url makes the click do nothing; otherwise Payment opens with
                            // the url and "mynameis" set to "PrepareBill", and this screen
                            // finishes so Back does not return to it.
                            if(!url.trim().equals(""))
                            {
                                Intent myIntent = new Intent(PrepareBill.this, Payment.class);
                                myIntent.putExtra("url",url);
                                myIntent.putExtra("mynameis","PrepareBill");
                                PrepareBill.this.startActivity(myIntent);
                                PrepareBill.this.finish();
                            }

                        }
                    });
                }

            }

        }

        catch (Exception ex)
        {
            Toast.makeText(getBaseContext(), "در سیستم خطایی رخ داده است", Toast.LENGTH_LONG).show();

        }


    }


}
