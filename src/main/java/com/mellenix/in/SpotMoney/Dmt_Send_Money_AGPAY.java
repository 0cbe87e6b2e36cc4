package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mellalix.payment.kit.PWECouponsActivity;
import com.mellenix.in.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Pays an approved beneficiary by card: amount (within the day's remaining limit) and settlement
 * (Charges_Final), payment_request, then the payment kit; its result is shown and recorded.
 */
public class Dmt_Send_Money_AGPAY extends Activity {
    public static final int SETTLEMENT = 1, PAYMENT = 100;
    public EditText amountInput;
    public TextView settlementText, chargeText;
    public String taka, takaname, txnid;
    public HashMap<String, String> user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_dmt_send_money_agpay);
        user = new SessionManagerSpotMoneyC(this).getUserDetails();
        Intent i = getIntent();
        ((TextView) findViewById(R.id.bname)).setText(i.getStringExtra("beniname") + "\n" + i.getStringExtra("benebank")
                + "\nA/C " + i.getStringExtra("benac") + "\nIFSC " + i.getStringExtra("benifsc"));
        ((TextView) findViewById(R.id.pur)).setText(MainActivity.funcpp());
        amountInput = findViewById(R.id.amount);
        settlementText = findViewById(R.id.settle);
        chargeText = findViewById(R.id.chrg);
    }

    public void settlement(View v) {
        startActivityForResult(new Intent(this, Charges_Final.class), SETTLEMENT);
    }

    /** The amount typed, or 0. */
    public double amount() {
        try {
            return Double.parseDouble(amountInput.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void showCharge() {
        double charge = Math.round(amount() * Double.parseDouble(taka)) / 100.0;
        chargeText.setText("Charges ₹ " + charge + " (" + taka + "%)\nAmount To Bank ₹ " + (amount() - charge));
    }

    public void pay(View v) {
        double limit;
        try {
            limit = Double.parseDouble(MainActivity.func_datilytrans());
        } catch (Exception e) {
            limit = 0;
        }
        if (!"1".equals(MainActivity.getststatus()) || !"1".equals(MainActivity.getezb())) {
            Toast.makeText(this, "Service Temporarily Down, Kindly Try After Some Time", Toast.LENGTH_LONG).show();
        } else if (amount() <= 0) {
            Toast.makeText(this, "Enter Amount", Toast.LENGTH_SHORT).show();
        } else if (amount() > limit) {
            Toast.makeText(this, "Amount Exceeds Your Daily Limit ₹ " + limit, Toast.LENGTH_LONG).show();
        } else if (taka == null) {
            Toast.makeText(this, "Kindly Select Settlement Type", Toast.LENGTH_SHORT).show();
        } else {
            showCharge();
            Intent i = getIntent();
            new SpTask(this) {
                @Override
                void done(JSONObject reply) throws Exception {
                    JSONObject r = first(reply);
                    if (!r.optString("status").equals("1")) {
                        Toast.makeText(Dmt_Send_Money_AGPAY.this, r.optString("msg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    txnid = r.getString("txnid");
                    startActivityForResult(new Intent(Dmt_Send_Money_AGPAY.this, PWECouponsActivity.class)
                            .putExtra("access_key", r.getString("access_key")).putExtra("pay_mode", r.getString("pay_mode")), PAYMENT);
                }
            }.execute(URLS.payment_request, "user_id", user.get("eid"), "mobile", user.get("mob"), "token", "-259351875",
                    "amount", amountInput.getText().toString(), "purpose", MainActivity.funcpp(), "service", taka,
                    "service_name", takaname, "account_no", i.getStringExtra("benac"), "ifsc_code", i.getStringExtra("benifsc"),
                    "name", i.getStringExtra("beniname"), "bank_name", i.getStringExtra("benebank"), "address", MainActivity.getadrs());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTLEMENT && resultCode == RESULT_OK) {
            taka = data.getStringExtra("taka");
            takaname = data.getStringExtra("takaname");
            settlementText.setText(takaname);
            showCharge();
        }
        if (requestCode == PAYMENT) {
            final String result = data == null ? "user_cancelled" : data.getStringExtra("result");
            new SpTask(this) {
                @Override
                void done(JSONObject reply) throws Exception {
                    outcome((result.equals("payment_successfull") ? "Transaction Successful" : "Transaction Failed")
                            + "\n" + result + "\n" + first(reply).optString("msg"));
                }
            }.execute(URLS.payment_response, "txnid", txnid, "result", result,
                    "payment_response", data == null ? "" : data.getStringExtra("payment_response"));
        }
    }

    public void outcome(String text) {
        View view = getLayoutInflater().inflate(R.layout.sp_mt_dialog_benificiaryadded_bene, null);
        ((TextView) view.findViewById(R.id.textView1)).setText(text);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        view.findViewById(R.id.btnok).setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
        dialog.show();
    }

    public void bk(View v) {
        finish();
    }
}
