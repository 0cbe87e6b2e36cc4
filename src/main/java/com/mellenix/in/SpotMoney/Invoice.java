package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellenix.in.R;

import org.json.JSONObject;

/** The invoice of a transaction (extra pdf = its id), from transaction_details. */
public class Invoice extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_invoice);
        final String id = getIntent().getStringExtra("pdf");
        new SpTask(this) {
            @Override
            void done(JSONObject reply) throws Exception {
                JSONObject d = reply.getJSONObject("transaction_details");
                JSONObject cr = d.getJSONArray("cr").getJSONObject(0), dr = d.getJSONArray("dr").getJSONObject(0);
                ((TextView) findViewById(R.id.invoice)).setText("Invoice No : " + id
                        + "\nDate : " + cr.getString("request_date")
                        + "\n\nPaid By Card : " + cr.getString("card_bank") + " " + cr.getString("card_no")
                        + "\nCard Holder : " + cr.getString("card_holder_name")
                        + "\nAmount : ₹ " + cr.getString("amount")
                        + "\nCharges : " + cr.getString("company_commision_percent") + "%"
                        + "\n\nPaid To : " + dr.getString("holder_name")
                        + "\nBank : " + dr.getString("bank_name") + " " + dr.getString("account_no") + " " + dr.getString("ifsc_code")
                        + "\nNet Amount : ₹ " + dr.getString("Net Amt")
                        + "\nPayment Mode : " + dr.getString("payment_mode")
                        + "\nUTR/REF No : " + dr.getString("bank_refence_no"));
            }
        }.execute(URLS.transaction_details, "transaction_id", id);
    }

    public void bk(View v) {
        finish();
    }
}
